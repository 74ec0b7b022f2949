/*
 * View click listener that finishes the owning activity when the bound view is tapped.
 */
package com.prirara;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {

	final VfnapcNativeActivity activity;

	FinishOnClickListener(VfnapcNativeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
