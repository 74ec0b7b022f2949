/*
 * Receives phone-state callbacks from the call plugin, and apart from logging acts only when a
 * call ends. At that point it adds 10 to the stored charm increment and 1 to the stored call-count
 * increment. Right after each counter is written, it passes the app's matching shared reward task
 * to ThreadPoolManager.executeSingle, so that task reads the new value.
 */
package com.mivinex.pingke;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.common.util.ThreadPoolManager;
import com.mivinex.plugin.call.CallPlugin;

class CallStateListener implements CallPlugin.IPhoneStateListener {

	final PingKeApp app;

	CallStateListener(PingKeApp app) {
		this.app = app;
	}

	@Override
	public void styleException() {
		Logger.log("PingKeApp", "initialize, styleException.");
	}

	@Override
	public void ringing() {
		Logger.log("PingKeApp", "initialize, ringing.");
	}

	@Override
	public void offHook() {
		Logger.log("PingKeApp", "initialize, offHook.");
	}

	@Override
	public void outgoing() {
		Logger.log("PingKeApp", "initialize, outgoing.");

	}

	@Override
	public void endCall() {
		Logger.log("PingKeApp", "initialize, endCall.");
		// This reads the stored value, changes it and writes it back. For example, a stored 20
		// becomes 30; a reward task that already sent the old 20 later subtracts only 20, which
		// leaves 10 for the next upload.
		int charm = PreferenceHelper.getCharmIncrement(this.app.application);
		PreferenceHelper.setCharmIncrement(this.app.application, charm + 10);
		ThreadPoolManager.getInstance().executeSingle(this.app.pendingRewardTask);
		int count = PreferenceHelper.getCallCountIncrement(this.app.application);
		PreferenceHelper.setCallCountIncrement(this.app.application, count + 1);
		ThreadPoolManager.getInstance().executeSingle(this.app.countRewardTask);
	}

	@Override
	public void endCallDownloadStart() {
		Logger.log("PingKeApp", "initialize, endCallDownloadStart.");
	}

	@Override
	public void endCallDownloadFinish() {
		Logger.log("PingKeApp", "initialize, endCallDownloadFinish.");
	}

}
