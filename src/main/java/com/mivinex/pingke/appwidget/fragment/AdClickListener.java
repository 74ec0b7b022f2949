/*
 * Forwards a tapped advertisement from the home page's carousel to
 * IntentHelper.handleAdvertiseClick, using the context given at construction to act on it.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.content.Context;

import com.mivinex.pingke.appwidget.view.CustomAdView;
import com.mivinex.pingke.common.util.IntentHelper;
import com.mivinex.pingke.model.vo.Advertise;

class AdClickListener implements CustomAdView.AdClickCallback {
	final HomePage home;
	private final Context context;

	AdClickListener(HomePage home, Context context) {
		this.home = home;
		this.context = context;
	}

	@Override
	public void onAdClick(Advertise ad) {
		IntentHelper.handleAdvertiseClick(context, ad);
	}

}
