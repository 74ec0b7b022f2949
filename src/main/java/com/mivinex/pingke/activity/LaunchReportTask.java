/*
 * Reports the app's version name and channel id to the server. If the call throws, the exception
 * is swallowed and the charge button status preference is set to true.
 */
package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.statistics.common.DeviceInfo;

class LaunchReportTask implements Runnable {

	final LuncherActivity activity;

	LaunchReportTask(LuncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			HttpManager.getInstance().audit(activity, DeviceInfo.getVersionName(activity),
					DeviceInfo.getChannelId(activity));
		} catch (Exception e) {
			PreferenceHelper.setChargeBtnStatus(activity, true);
		}
	}
}
