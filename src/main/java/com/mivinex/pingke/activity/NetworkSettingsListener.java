/*
 * Dialog button handler for the launcher screen. A press opens the system wireless settings screen
 * for a result, so the launcher is called back when the user returns.
 */
package com.mivinex.pingke.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Dialog button handler that opens the system network settings. The launcher handles the return
 * as request 1004 in onActivityResult.
 */
class NetworkSettingsListener implements DialogInterface.OnClickListener{

	final LuncherActivity activity;

	NetworkSettingsListener(LuncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// The code 1004 is what the launcher's result handling has to match.
		activity.startActivityForResult(intent, 1004);
	}
}
