package com.mivinex.pingke;

import com.mivinex.pingke.common.net.api.RewardClient;
import com.mivinex.pingke.common.util.PreferenceHelper;

class CountRewardTask implements Runnable {

	final PingKeApp app;

	CountRewardTask(PingKeApp acitivty) {
		this.app = acitivty;

	}

	@Override
	public void run() {
		long mid = PreferenceHelper.getUserId(this.app.application);
		try {
			long pendingReward = RewardClient.getInstance().submitCallCount(
					mid, PreferenceHelper.getCallCount(this.app.application));
			// The count is reset and the reward stored only on a positive result; on an exception
			// the count stays for the next call.
			if (pendingReward > 0) {
				PreferenceHelper.setCallCount(this.app.application,
						0);
				this.app.statsManager.updateCallCount(mid, pendingReward);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
