/*
 * Click handler that records a "click_bind_phone" page view and then opens the activity's
 * bind-phone dialog, passing the activity as its context.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.statistics.StatisticsAgent;

class BindPhoneClickListener implements View.OnClickListener {
	final PersonalActivity activity;

	BindPhoneClickListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		StatisticsAgent.reportPageView(activity, "click_bind_phone");
		this.activity.showBindPhoneDialog(activity);
	}
}
