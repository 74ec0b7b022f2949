package com.mivinex.pingke;

import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;

class PendingRewardTask implements Runnable {

	final PingKeApp app;

	PendingRewardTask(PingKeApp acitivty) {
		this.app = acitivty;

	}

	@Override
	public void run() {
		long mid = PreferenceHelper.getMid(this.app.application);
		try {
			long pendingReward = HttpManager.getInstance().upCharm(0, mid, PreferenceHelper.getCharmIncrement(this.app.application));
			// Local charm is cleared and the reward stored only when the server reports a positive
			// amount.
			if (pendingReward > 0) {
				PreferenceHelper.setCharmIncrement(this.app.application,
						0);
				this.app.statsManager.updateCharm(mid, pendingReward);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
