/*
 * Dialog button listener that ignores every click; the activity it stores is never used.
 */
package com.prirara;

import android.content.DialogInterface;

class DialogNoOpListener implements DialogInterface.OnClickListener {

	final VfnapcNativeActivity activity;

	DialogNoOpListener(VfnapcNativeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
