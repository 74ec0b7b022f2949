/*
 * Holds process-wide statistics settings as static fields: a session timeout, a cache folder on
 * external storage, the upload server, version strings and a notify endpoint built from
 * AppPaths.apiUrl.
 */
package com.mivinex.pingke.statistics.common;

import android.os.Environment;

import com.prirara.call.R;
import com.mivinex.pingke.PingKeApp;
import com.mivinex.pingke.common.AppPaths;

public class AppConfig {
	/**
	 * 30 * 1000L is 30,000 ms, or 30 seconds; the L keeps the product a long.
	 */
	public static long sessionTimeout = 30 * 1000L;	
	public static final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/.android/statistics/mobclick_agent_cache/";
	public static String serverUrl = "http://statistics.example"; 
	public static String sdkVersion = "0.0.1";
	/**
	 * Runs once when the class first loads, so PingKeApp.getAppContext() must already return a
	 * usable context by then.
	 */
	public static final String appVersion = PingKeApp.getAppContext().getString(R.string.newst_version);
	public static final String notifyUrl =  AppPaths.apiUrl + "/doc/service/down/notify.json";
}
