package com.mivinex.plugin.call.number.extractor;

import android.text.TextUtils;

/**
 * Base for strategies that read the call number from the log.
 */
public abstract class PhoneNumberExtractor {

    private static final String TAG = PhoneNumberExtractor.class.getName();

    protected String[] keywords = null;

    public abstract String[] getKeywords();

    /**
     * Keywords are tested against the given string, which the callers pass as the device model
     * (Build.MODEL). A null or empty string never matches.
     */
    public boolean matches(String model) {
        boolean result = false;
        keywords = getKeywords();
        if (!TextUtils.isEmpty(model)) {
            for (int i = 0; i < keywords.length; i++) {
                if (model.toLowerCase().contains(keywords[i].toLowerCase())) {

                    return true;
                }
            }
        }
        return result;
    }

    public abstract String extractNumber();
}
