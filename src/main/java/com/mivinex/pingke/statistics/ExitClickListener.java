/*
 * Ends the whole process when the exit button of the optional update dialog is clicked.
 */
package com.mivinex.pingke.statistics;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
	ExitClickListener(UpdateManager owner) {
		this.owner = owner;
	}

	final UpdateManager owner;

	public void onClick(View view) {
		System.exit(0);
	}
}
