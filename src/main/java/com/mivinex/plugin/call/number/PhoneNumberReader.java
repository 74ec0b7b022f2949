package com.mivinex.plugin.call.number;

import android.content.Context;

import com.mivinex.plugin.call.number.extractor.ExtractorFactory;

public class PhoneNumberReader {
	
	/**
	 * Picks an extractor for this device model and returns its result, which may be null.
	 */
	public static String getPhoneNumber(Context context, String model) {
		return ExtractorFactory.create(context, model).extractNumber();
	}

}
