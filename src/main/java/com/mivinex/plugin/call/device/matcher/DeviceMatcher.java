/*
 * Base for matchers chosen by HandlerFactory: matches() tests the subclass keywords against this
 * device's brand and model, and handle() performs the chosen call action.
 */
package com.mivinex.plugin.call.device.matcher;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public abstract class DeviceMatcher {

    private static final String TAG = DeviceMatcher.class.getName();

    protected String[] keywords = null;

    /**
     * Read from Build when each instance is created; they are package-private, so code in this
     * package can read or set them.
     */
    String brand = Build.BRAND;

    String model = Build.MODEL;

    public abstract String[] getKeywords();

    public boolean matches() {
        boolean result = false;
        keywords = getKeywords();
        for (int i = 0; i < keywords.length; i++) {
            if ((!TextUtils.isEmpty(brand) && brand.toLowerCase().contains(
                    keywords[i].toLowerCase()))
                    || (!TextUtils.isEmpty(model) && model.toLowerCase().contains(
                            keywords[i].toLowerCase()))) {
                result = true;
                break;
            }
        }
        return result;

    }

    public abstract void handle(Context context);
}
