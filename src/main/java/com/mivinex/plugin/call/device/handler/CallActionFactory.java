/*
 * Each candidate class is instantiated through its no-argument constructor and asked whether it
 * matches this device.
 */
package com.mivinex.plugin.call.device.handler;

import android.content.Context;

/**
 * Picks the device answer handler: the first of the brand/model handlers whose keywords match
 * this device, else EmptyListHandler.
 */
public class CallActionFactory {

    /**
     * Order matters: the first class whose matches() returns true wins.
     */
    private static final Class[] actionClasses = {HsModelHandler.class, MeizuHandler.class, HtcHandler.class};

    public static BrandModelHandler create(Context context) {
        for (int i = 0; i < actionClasses.length; i++) {
            try {
                BrandModelHandler handler = (BrandModelHandler) actionClasses[i].newInstance();
                if (handler.matches()) {
                    return handler;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new EmptyListHandler();
    }
}
