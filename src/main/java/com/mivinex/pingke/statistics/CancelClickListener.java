/*
 * Closes the update dialog, then posts message 4 so the handler notifies the update callback.
 */
package com.mivinex.pingke.statistics;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	CancelClickListener(UpdateManager owner) {
		this.owner = owner;
	}

	final UpdateManager owner;

	public void onClick(View view) {
		owner.dismissDialog();
		owner.handler.sendEmptyMessage(4);
	}
}
