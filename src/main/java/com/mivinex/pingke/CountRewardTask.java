package com.mivinex.pingke;

import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;

class CountRewardTask implements Runnable {

	final PingKeApp app;

	CountRewardTask(PingKeApp app) {
		this.app = app;

	}

	@Override
	public void run() {
		long mid = PreferenceHelper.getMid(this.app.application);
		try {
			int sent = PreferenceHelper.getCallCountIncrement(this.app.application);
			long pendingReward = HttpManager.getInstance().upCallCount(
					mid, sent);
			// The count sent is taken off and the reward stored only on a positive result; calls
			// counted meanwhile, or on an exception the whole count, stay for the next call.
			if (pendingReward > 0) {
				PreferenceHelper.setCallCountIncrement(this.app.application,
						PreferenceHelper.getCallCountIncrement(this.app.application) - sent);
				this.app.statsManager.updateCallCount(mid, pendingReward);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
