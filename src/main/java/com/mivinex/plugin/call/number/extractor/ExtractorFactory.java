/*
 * Chooses the PhoneNumberExtractor for a device from the extractor type stored in CallSettings,
 * falling back to matching the given model against each class's keywords.
 */
package com.mivinex.plugin.call.number.extractor;

import android.content.Context;

import com.mivinex.plugin.call.common.prefs.CallSettings;

/**
 * 解析逻辑工厂
 */
public final class ExtractorFactory {

    /**
     * Detection order. The first class whose keywords appear in the given model is chosen, and its
     * index here is the value passed to setExtractorIndex.
     */
    private static final Class[] extractorClasses = {
            CallPrivilegedExtractor.class, CompNumExtractor.class, TelUriExtractor.class,
            CallerInfoExtractor.class, PhoneNumberFieldExtractor.class, NumberFieldExtractor.class,
            NumberEqualsExtractor.class, CallIntentExtractor.class
    };

    public static PhoneNumberExtractor create(Context context, String model) {
        PhoneNumberExtractor result = null;

        select:
        switch (CallSettings.getInstance(context).getExtractorType()) {
            // Types 0 to 7 name the class at that index of extractorClasses; 8 equals
            // extractorClasses.length, the index recorded when detection finds nothing, and gives
            // the same fallback.
            case 0:
            case 8:
                result = new CallPrivilegedExtractor();
                break;
            case 1:
                result = new CompNumExtractor();
                break;
            case 2:
                result = new TelUriExtractor();
                break;
            case 3:
                result = new CallerInfoExtractor();
                break;
            case 4:
                result = new PhoneNumberFieldExtractor();
                break;
            case 5:
                result = new NumberFieldExtractor();
                break;
            case 6:
                result = new NumberEqualsExtractor();
                break;
            case 7:
                result = new CallIntentExtractor();
                break;
            // Any type outside 0 to 8 runs detection in array order.
            default:
                for (int i = 0; i < extractorClasses.length; i++) {
                    try {
                        // Each class is created through its no-argument constructor, and one that
                        // fails to build is printed and skipped; for example, a model containing
                        // "u8800" fails CallPrivilegedExtractor's keywords and matches
                        // CompNumExtractor, so index 1 is stored.
                        result = (PhoneNumberExtractor) extractorClasses[i].newInstance();
                        if (result.matches(model)) {
                            CallSettings.getInstance(context).setExtractorIndex(i);
                            // keep the first matching extractor
                            break select;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With no match, extractorClasses.length (8) is stored and CallPrivilegedExtractor
                // is used.
                CallSettings.getInstance(context).setExtractorIndex(extractorClasses.length);
                result = new CallPrivilegedExtractor();
                break;
        }

        return result;

    }

}
