package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.statistics.common.DeviceInfo;

/**
 * Reports version name and channel id through auditJpsoft. If the call throws, the software
 * button status flag is set to true.
 */
class LaunchReportRetryTask implements Runnable {

	final LuncherActivity activity;

	LaunchReportRetryTask(LuncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			HttpManager.getInstance().auditJpsoft(activity, DeviceInfo.getVersionName(activity),
					DeviceInfo.getChannelId(activity));
		} catch (Exception e) {
			e.printStackTrace();
			PreferenceHelper.setSoftwareBtnStatus(activity, true);
		}
	}
}
