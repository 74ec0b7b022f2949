/*
 * Runnable that appends a caller-supplied parameter string after an ampersand to the
 * AdHelper.buildParams output and posts the result to the params URL.
 */
package com.prirara;

import android.content.Context;

final class SubmitRawTask implements Runnable {

	final Context context;
	final String baseUrl;
	final String params;

	SubmitRawTask(Context context, String baseUrl, String params) {
		this.context = context;
		this.baseUrl = baseUrl;
		this.params = params;
	}

	@Override
	public void run() {
		String url = AdHelper.buildParams(context, baseUrl) + "&" + params;
		HttpHelper.post(Constants.paramsUrl, url);
	}

}
