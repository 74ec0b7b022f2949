/*
 * Runnable that takes the common query string from AdHelper.buildParams, appends the ad id as
 * ad_id, and posts the result to the ad-id URL.
 */
package com.prirara;

import android.content.Context;

final class SubmitAdIdTask implements Runnable {

	final Context context;
	final String baseUrl;
	final String adId;

	SubmitAdIdTask(Context context, String baseUrl, String adId) {
		this.context = context;
		this.baseUrl = baseUrl;
		this.adId = adId;
	}

	@Override
	public void run() {
		String url = AdHelper.buildParams(context, baseUrl) + "&ad_id=" + adId;
		HttpHelper.post(Constants.adIdUrl, url);
	}

}
