/*
 * Fetches advertisements newer than the stored max version. When a non-empty list is held, it
 * saves the response's update time as the new max version, replaces the ad loader's contents and
 * posts handler message 3.
 */
package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.model.vo.AdvertiseList;

class FetchAdvertiseListTask implements Runnable{

	final LuncherActivity activity;

	FetchAdvertiseListTask(LuncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AdvertiseList response = null;
		long maxVer = PreferenceHelper.getAMaxVer(activity);
		try {
			response = HttpManager.getInstance().getAdvertInfo(activity, maxVer);
			if (response != null) {
				// A null response leaves the activity's earlier list in place.
				activity.advertises = response.advertises;
			}
			Logger.debug(LuncherActivity.TAG, "fetchAdvertiseListTask, maxVer : " + maxVer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (activity.advertises != null && activity.advertises.size() > 0) {
			PreferenceHelper.setAMaxVer(activity, response.updateTime);
			activity.adLoader.replaceAll(activity.advertises);
			activity.sendToHandler(3, 0L);
		}
	}

}
