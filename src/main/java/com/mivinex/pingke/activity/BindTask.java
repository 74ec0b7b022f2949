/*
 * Background job that binds the typed phone number using the typed auth code, then turns the
 * server result into a message for the activity's UI handler, so the views are updated by the
 * handler rather than here.
 */
package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;

class BindTask implements Runnable {

	final PersonalActivity activity;

	BindTask(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String phone = activity.phoneEdit.getText().toString();
		String authCode = activity.authCodeEdit.getText().toString();
		try {
			int result = HttpManager.getInstance().bindPhone(phone, activity, authCode);
			// Result codes map to handler cases: 0 sends 1 (bound), 20002 sends 6 (already bound)
			// and 20001 sends 0 (invalid code). Any other code sends nothing.
			if (result == 0) {
				Logger.debug("maple", "PersonalActivity$getBoundTask, bound success.");
				activity.uiHandler.sendEmptyMessage(1);
			} else if (result == 20002) {
				Logger.debug("maple", "PersonalActivity$getBoundTask, bound twice.");
				activity.uiHandler.sendEmptyMessage(6);
			} else if (result == 20001) {
				Logger.debug("maple", "PersonalActivity$getBoundTask, bound fail.");
				activity.uiHandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception becomes message 5, the bind-failed toast.
			activity.uiHandler.sendEmptyMessage(5);
		}
	}
}
