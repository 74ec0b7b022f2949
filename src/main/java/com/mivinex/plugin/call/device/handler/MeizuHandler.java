/*
 * Handler matched when brand or model contains one of six keywords; handle() calls
 * answerIfRinging() and falls back to two steps if that throws any Throwable.
 */
package com.mivinex.plugin.call.device.handler;

import android.content.Context;

import com.mivinex.plugin.call.hangup.TelephonyCallController;

/**
 * 魅族系列手机
 */
public class MeizuHandler extends BrandModelHandler {

    private static final String[] models = new String[] {

            "meizu", "xt615", "xt535", "xt536", "r801", "xt319"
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
            // On failure the mute step runs first, and the end-call key events are sent only after
            // it.
            TelephonyCallController.getInstance(context).muteStreamIfAudible();
            TelephonyCallController.getInstance(context).sendEndCallKeyEvents();
        }
    }

}
