/*
 * Fallback matcher with no keywords, so matches() is false for any device; HandlerFactory picks it
 * for type 10 or when detection finds nothing, and handle() calls endCallForMode().
 */
package com.mivinex.plugin.call.device.matcher;

import android.content.Context;

import com.mivinex.plugin.call.hangup.TelephonyCallController;

public class DefaultHandler extends DeviceMatcher {

    private static final String[] models = new String[] {
    };

    @Override
    public String[] getKeywords() {
        return models;
    }

    @Override
    public void handle(Context context) {
        TelephonyCallController.getInstance(context).endCallForMode();
    }
}
