/*
 * Click handler for the phone field. An empty number shows a prompt toast; otherwise it starts the
 * countdown, enables the confirm button and runs refreshRunnable on a new thread.
 */
package com.mivinex.pingke.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.prirara.call.R;

class SubmitClickListener implements View.OnClickListener{

	final PersonalActivity activity;

	SubmitClickListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(activity.phoneEdit.getText().toString())) {
			Toast.makeText(activity, R.string.dialog_input_number, Toast.LENGTH_SHORT).show();
		} else {
			activity.startCountdown();
			activity.confirmButton.setEnabled(true);
			new Thread(activity.refreshRunnable).start();
		}
	}
}
