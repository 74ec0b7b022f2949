/*
 * Dialog button handler that ends the launcher activity, whichever button index it is attached to.
 */
package com.mivinex.pingke.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler that only finishes the activity. The dialog is not dismissed here.
 */
class NoNetworkExitListener implements DialogInterface.OnClickListener{

	final LuncherActivity activity;

	NoNetworkExitListener(LuncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
