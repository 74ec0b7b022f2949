/*
 * Result listener that stores the reported user id on the activity and sets resultOk only when the
 * result is 0; it never clears resultOk, and onStart does nothing.
 */
package com.prirara;

class ResultCallback implements ResultListener {

	final VfnapcNativeActivity activity;

	ResultCallback(VfnapcNativeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart(String s) {}

	@Override
	public void updatePictureUrl(String userID, long result) {
		if (result == 0) {
			activity.resultOk = true;
		}
		activity.userId = userID;
	}

}
