/*
 * Dialog button listener that broadcasts an intent whose action is the package name plus a suffix,
 * carries the title and message id given at construction, and then finishes the activity.
 */
package com.prirara;

import android.content.DialogInterface;
import android.content.Intent;

class BroadcastOnClickListener implements DialogInterface.OnClickListener {

	final VfnapcNativeActivity activity;
	final String title;
	final int messageId;

	BroadcastOnClickListener(VfnapcNativeActivity activity, String title, int messageId) {
		this.activity = activity;
		this.title = title;
		this.messageId = messageId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity.getPackageName() + "." + Constants.actionSuffix);
		intent.putExtra("title", title);
		intent.putExtra("mId", messageId);
		// The broadcast is sent before finish, so it goes out even though the activity then
		// closes.
		activity.sendBroadcast(intent);
		activity.finish();
	}

}
