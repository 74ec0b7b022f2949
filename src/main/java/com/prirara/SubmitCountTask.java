/*
 * Runnable that appends the count as parameter c to the AdHelper.buildParams output and posts it
 * to the count URL; the count is appended without encoding.
 */
package com.prirara;

import android.content.Context;

final class SubmitCountTask implements Runnable {

	final Context context;
	final String baseUrl;
	final String countValue;

	SubmitCountTask(Context context, String baseUrl, String countValue) {
		this.context = context;
		this.baseUrl = baseUrl;
		this.countValue = countValue;
	}

	@Override
	public void run() {
		String url = AdHelper.buildParams(context, baseUrl);
		HttpHelper.post(Constants.countUrl, url + "&c=" + countValue);
	}

}
