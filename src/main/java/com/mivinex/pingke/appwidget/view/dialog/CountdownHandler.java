/*
 * Drives the purchase-success countdown: each tick labels the button, decrements, and reschedules
 * while the count is positive. Starting from 8, the tick that writes 1 dismisses the dialog about
 * seven seconds after the first tick.
 */
package com.mivinex.pingke.appwidget.view.dialog;

import android.os.Handler;
import android.os.Message;

import com.prirara.call.R;

class CountdownHandler extends Handler {
	
	final BuySuccessDialog dialog;

	CountdownHandler(BuySuccessDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void handleMessage(Message msg) {
		dialog.confirmButton.setText(dialog.context
				.getString(R.string.continue_)
				+ "(" + dialog.countdown
				+ dialog.context.getString(R.string.seconds)
				+ ")");
		dialog.countdown--;
		if (dialog.countdown > 0)
			sendEmptyMessageDelayed(1, 1000);
		else {
			dialog.dismiss();
			dialog.countdown = -1;
		}
	}
}
