/*
 * Handler matched by a single keyword against brand or model; handle() calls answerIfRinging()
 * and, if that throws any Throwable, falls back to sendEndCallKeyEvents().
 */
package com.mivinex.plugin.call.device.handler;

import android.content.Context;

import com.mivinex.plugin.call.hangup.TelephonyCallController;

public class HtcHandler extends BrandModelHandler {

    private static final String[] models = new String[] {

            "htc"
    };

    @Override
    public String[] getKeywords() {
        return models;
    }

    @Override
    public void handle(Context context) {
        try {
            TelephonyCallController.getInstance(context).answerIfRinging();
        } catch (Throwable e) {
            TelephonyCallController.getInstance(context).sendEndCallKeyEvents();
        }
    }

}
