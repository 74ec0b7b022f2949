/*
 * View click listener that passes its activity to AdHelper.handleAction each time the bound view
 * is tapped.
 */
package com.prirara;

import android.view.View;

class ActionOnClickListener implements View.OnClickListener {

	final VfnapcNativeActivity activity;

	ActionOnClickListener(VfnapcNativeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AdHelper.handleAction(activity);
	}

}
