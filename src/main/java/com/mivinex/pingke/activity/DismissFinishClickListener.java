/*
 * Dialog button handler that dismisses the dialog and then finishes the launcher activity.
 */
package com.mivinex.pingke.activity;

import android.content.DialogInterface;

class DismissFinishClickListener implements DialogInterface.OnClickListener{

	final LuncherActivity activity;

	DismissFinishClickListener(LuncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
