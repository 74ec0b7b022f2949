/*
 * Background job that asks the server to send an SMS code to the phone number typed on the
 * personal screen. The result is only logged, with 0 as success and anything else as failure, and
 * the UI is never told.
 */
package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;

class AuthTask implements Runnable {

	final PersonalActivity activity;

	AuthTask(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String phone = activity.phoneEdit.getText().toString();
		try {
			int result = HttpManager.getInstance().genSmsCode(phone);
			if (result == 0) {
				Logger.debug("maple", "PersonalActivity$getAuthTask, success.");
			} else {
				Logger.debug("maple", "PersonalActivity$getAuthTask, fail.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
