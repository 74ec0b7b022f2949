package com.mivinex.pingke;

import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;

class CountRewardTask implements Runnable {

	final PingKeApp app;

	CountRewardTask(PingKeApp acitivty) {
		this.app = acitivty;

	}

	@Override
	public void run() {
		long mid = PreferenceHelper.getMid(this.app.application);
		try {
			long pendingReward = HttpManager.getInstance().upCallCount(
					mid, PreferenceHelper.getCallCountIncrement(this.app.application));
			// The count is reset and the reward stored only on a positive result; on an exception
			// the count stays for the next call.
			if (pendingReward > 0) {
				PreferenceHelper.setCallCountIncrement(this.app.application,
						0);
				this.app.statsManager.updateCallCount(mid, pendingReward);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
