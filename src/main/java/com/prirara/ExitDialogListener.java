/*
 * Dialog button listener that finishes its activity whichever button was pressed, ignoring both
 * arguments.
 */
package com.prirara;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

	final VfnapcNativeActivity activity;

	ExitDialogListener(VfnapcNativeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
