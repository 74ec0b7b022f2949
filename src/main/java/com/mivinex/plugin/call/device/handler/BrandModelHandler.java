/*
 * Base for device-specific call handlers: a subclass supplies keywords, matches() tests them
 * against this device's brand and model, and handle() runs the subclass's call action.
 */
package com.mivinex.plugin.call.device.handler;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public abstract class BrandModelHandler {

    private static final String TAG = BrandModelHandler.class.getName();

    protected String[] keywords = null;

    private String brand = Build.BRAND;

    private String model = Build.MODEL;

    public abstract String[] getKeywords();

    public boolean matches() {
        boolean result = false;
        keywords = getKeywords();
        for (int i = 0; i < keywords.length; i++) {
            // Empty keywords are skipped because contains("") is true for any string and would
            // match every device.
            if (!TextUtils.isEmpty(keywords[i])) {
                // Case-insensitive substring test on brand or model; for example, model "AB-XT615"
                // matches keyword "xt615".
                if ((!TextUtils.isEmpty(brand) && brand.toLowerCase().contains(
                        keywords[i].toLowerCase()))
                        || (!TextUtils.isEmpty(model) && model.toLowerCase()
                                .contains(keywords[i].toLowerCase()))) {
                    result = true;
                    break;
                }
            }
        }
        return result;

    }

    public abstract void handle(Context context);
}
