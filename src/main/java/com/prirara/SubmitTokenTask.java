package com.prirara;

import android.content.Context;

import java.net.URLEncoder;

/**
 * Runnable that builds a token by digesting the seed, the device key and a fixed salt joined in
 * that order. It posts the token with the ad id and the URL-encoded seed to the token URL, using
 * an empty base for buildParams.
 */
final class SubmitTokenTask implements Runnable {

	final String seed;
	final Context context;
	final String adId;

	SubmitTokenTask(String seed, Context context, String adId) {
		this.seed = seed;
		this.context = context;
		this.adId = adId;
	}

	@Override
	public void run() {
		String token = AdHelper.digest(seed + AdHelper.getDeviceKey(context) + Keys.tokenSalt);
		String url = AdHelper.buildParams(context, "") + "&token=" + token + "&ad_id=" + adId + "&p=" + URLEncoder.encode(seed);
		HttpHelper.post(Constants.tokenUrl, url);
	}

}
