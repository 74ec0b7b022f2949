/*
 * Both values are delegated to the app's DeviceInfo, so plug-in records carry the same app key and
 * an IDM sign derived from the record's time stamp.
 */
package com.mivinex.plugin.call.common.statistics;

import android.content.Context;

import com.mivinex.pingke.statistics.common.DeviceInfo;

/**
 * App key and record sign of the plug-in's statistics records; the same values as the app's own
 * statistics (meta-data MIVINEX_APPKEY_ID, md5 of the time stamp and the shared secret).
 */
public class StatisticsUtil {

	public static String getAppKey(Context context) {
		return DeviceInfo.getAppKey(context);
	}

	public static String getIdm(long timestamp) {
		return DeviceInfo.buildSign(timestamp);
	}
}
