/*
 * Picks the DeviceMatcher to use from the handler type stored in CallSettings: type 0 gives
 * PrimaryHandler, type 10 gives DefaultHandler, and any other value runs detection over
 * handlerClasses.
 */
package com.mivinex.plugin.call.device.matcher;

import android.content.Context;

import com.mivinex.plugin.call.common.prefs.CallSettings;

/**
 * Handler工厂
 */
public class HandlerFactory {

    /**
     * Detection order; the position of the first match is the value that setHandlerIndex records.
     */
    private static final Class[] handlerClasses = {PrimaryHandler.class};

    public static DeviceMatcher create(Context context) {
        DeviceMatcher result = null;

        select:
        switch (CallSettings.getInstance(context).getHandlerType()) {
            case 0:
                result = new PrimaryHandler();
                break;
            case 10:
                result = new DefaultHandler();
                break;
            default:
                // Each class is built through its no-argument constructor; a class that fails to
                // build is printed and skipped.
                for (int i = 0; i < handlerClasses.length; i++) {
                    try {
                        result = (DeviceMatcher) handlerClasses[i].newInstance();
                        if (result.matches()) {
                            CallSettings.getInstance(context).setHandlerIndex(i);
                            // keep the first matching handler
                            break select;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When nothing matches, the stored index is handlerClasses.length, which is 1
                // here, and DefaultHandler is used.
                CallSettings.getInstance(context).setHandlerIndex(handlerClasses.length);
                result = new DefaultHandler();
                break;
        }

        return result;

    }
}
