/*
 * Chrome client that calls the activity's onPageReady every time load progress reports 40 or more,
 * so onPageReady can run several times during one page load.
 */
package com.prirara;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient {

	final VfnapcNativeActivity activity;

	WebProgressClient(VfnapcNativeActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress >= 40) {
        	activity.onPageReady();
        }
    }

}
