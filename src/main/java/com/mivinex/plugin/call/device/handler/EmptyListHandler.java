/*
 * Handler whose keyword list is empty, so its matches() is always false; handle() calls
 * answerIfRinging() and, if that throws anything, sendFallbackKeyEvents().
 */
package com.mivinex.plugin.call.device.handler;

import android.content.Context;

import com.mivinex.plugin.call.hangup.TelephonyCallController;

public class EmptyListHandler extends BrandModelHandler {

    private static final String[] models = new String[] {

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
            TelephonyCallController.getInstance(context).sendFallbackKeyEvents();
        }
    }

}
