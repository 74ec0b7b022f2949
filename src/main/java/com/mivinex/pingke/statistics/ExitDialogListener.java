/*
 * Ends the process when the no-storage alert's button is pressed, whichever button value is
 * passed.
 */
package com.mivinex.pingke.statistics;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	ExitDialogListener(UpdateManager owner) {
		this.owner = owner;
	}

	final UpdateManager owner;

	public void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}

}
