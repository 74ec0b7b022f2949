/*
 * Cancel listener that finishes the activity whenever its dialog reports cancellation, so
 * cancelling the dialog closes the screen.
 */
package com.prirara;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {

	final VfnapcNativeActivity activity;

	FinishOnCancelListener(VfnapcNativeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}

}
