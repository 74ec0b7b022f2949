/*
 * Dialog click listener that closes the owning activity for any button index it receives, without
 * touching the dialog itself.
 */
package com.prirara;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {

	final VfnapcNativeActivity activity;

	FinishDialogClickListener(VfnapcNativeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
