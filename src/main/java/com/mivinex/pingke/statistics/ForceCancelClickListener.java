/*
 * Closes the download dialog and sets the manager's cancelled flag, then posts message 4 to notify
 * the callback.
 */
package com.mivinex.pingke.statistics;

import android.view.View;

class ForceCancelClickListener implements View.OnClickListener {
	ForceCancelClickListener(UpdateManager owner) {
		this.owner = owner;
	}

	final UpdateManager owner;

	public void onClick(View view) {

		owner.dismissDialog();
		owner.cancelled = true;
		owner.handler.sendEmptyMessage(4);
	}
}
