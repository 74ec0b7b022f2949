package com.mivinex.pingke;

import com.mivinex.pingke.common.net.api.RewardClient;
import com.mivinex.pingke.common.util.PreferenceHelper;

class PendingRewardTask implements Runnable {

	final PingKeApp app;

	PendingRewardTask(PingKeApp acitivty) {
		this.app = acitivty;

	}

	@Override
	public void run() {
		long mid = PreferenceHelper.getUserId(this.app.application);
		try {
			long pendingReward = RewardClient.getInstance().submitCharm(0, mid, PreferenceHelper.getCharm(this.app.application));
			// Local charm is cleared and the reward stored only when the server reports a positive
			// amount.
			if (pendingReward > 0) {
				PreferenceHelper.setCharm(this.app.application,
						0);
				this.app.statsManager.updateCharm(mid, pendingReward);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
