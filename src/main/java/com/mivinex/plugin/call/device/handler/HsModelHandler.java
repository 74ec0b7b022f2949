/*
 * Handler for devices whose brand or model contains one of its keywords; handle() calls
 * answerIfRinging() and, if that throws any Throwable, prints the trace and calls
 * CallShowManager.dismiss(true).
 */
package com.mivinex.plugin.call.device.handler;

import android.content.Context;

import com.mivinex.plugin.call.callshow.CallShowManager;
import com.mivinex.plugin.call.hangup.TelephonyCallController;

/**
 * HS_U8 HS A60 HS A520 HS A750 HS A500 HS A65 HS A366 Lenovo-P700
 */
public class HsModelHandler extends BrandModelHandler {

    /**
     * Keywords are lowercased before comparison, so their case here does not matter.
     */
    private static final String[] models = new String[] {

            "hs-u8", "a60", "a520", "a750", "a500", "a65", "a366", "lenovo p700"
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
            e.printStackTrace();
            CallShowManager.getInstance(context).dismiss(true);
        }
    }

}
