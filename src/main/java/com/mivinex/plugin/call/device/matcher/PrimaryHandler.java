/*
 * Matcher keyed on a single manufacturer constant from AppConstants, tested against brand and
 * model; HandlerFactory uses it for type 0 or when detection matches it, and handle() calls
 * answerViaHeadsetKey().
 */
package com.mivinex.plugin.call.device.matcher;

import android.content.Context;

import com.mivinex.plugin.call.common.util.AppConstants;
import com.mivinex.plugin.call.hangup.TelephonyCallController;

public class PrimaryHandler extends DeviceMatcher {

    private static final String[] models = new String[] {

    AppConstants.MANUFACTURER_LGE
    };

    @Override
    public String[] getKeywords() {
        return models;
    }

    @Override
    public void handle(Context context) {
        TelephonyCallController.getInstance(context).answerViaHeadsetKey();
    }

}
