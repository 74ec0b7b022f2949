package com.mivinex.pingke;

import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;

class PendingRewardTask implements Runnable {

	final PingKeApp app;

	PendingRewardTask(PingKeApp app) {
		this.app = app;

	}

	@Override
	public void run() {
		long mid = PreferenceHelper.getMid(this.app.application);
		try {
			int sent = PreferenceHelper.getCharmIncrement(this.app.application);
			long pendingReward = HttpManager.getInstance().upCharm(0, mid, sent);
			// The charm sent is taken off the local charm, and the reward stored, only when the
			// server reports a positive amount; charm added meanwhile stays for the next call.
			if (pendingReward > 0) {
				PreferenceHelper.setCharmIncrement(this.app.application,
						PreferenceHelper.getCharmIncrement(this.app.application) - sent);
				this.app.statsManager.updateCharm(mid, pendingReward);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
