package com.mivinex.plugin.call.number;

import android.content.Context;

import com.mivinex.plugin.call.number.extractor.ExtractorFactory;

public class PhoneNumberReader {
	
	/**
	 * Picks an extractor for this number and returns its result, which may be null.
	 */
	public static String getPhoneNumber(Context context, String number) {
		return ExtractorFactory.create(context, number).extractNumber();
	}

}
