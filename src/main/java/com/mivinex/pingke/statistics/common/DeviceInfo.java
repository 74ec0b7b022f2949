/*
 * Gathers device, app and permission details from Android system services and package meta-data
 * for the statistics records. Most getters check a permission or catch an exception and return
 * null or a default instead of failing. getUniqueId chains three of them (IMSI, then IMEI, then
 * MAC) and takes the first usable value. Small helpers give timestamps, a hashed timestamp sign, a
 * four-digit random code and the stored report policy.
 */
package com.mivinex.pingke.statistics.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Random;

public class DeviceInfo {

	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * MD5 of the decimal timestamp followed by a fixed suffix, as 32 hex chars; the same timestamp
	 * always gives the same sign.
	 */
	public static String buildSign(long timestamp) {
		return Md5Util.md5(timestamp + "123456");
	}

	/**
	 * Check the network connection availability.
	 * 
	 * @param context
	 *            the Context
	 * @return the network availablity
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Without the INTERNET permission this reports no network, even if one is connected.
		if (!hasPermission(context, "android.permission.INTERNET")) {
			return false;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A null active network means no connection at all; isAvailable filters out networks that
		// cannot be used right now.
		if (info == null || !info.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * Check if has the permission.
	 * 
	 * @param context
	 *            the Context
	 * @param permission
	 *            Permission need to check
	 * @return the permssion available
	 */
	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		int r = pm.checkPermission(permission, context.getPackageName());
		return r == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Check if the string is just contains same char.
	 * 
	 * @param text
	 *            the target String
	 * @return the String has just same char
	 */
	public static final boolean isRepeatedChars(String text) {

		if (text == null) {
			return false;
		}
		// Empty and one-char strings count as repeated, so isEmptyOrRepeated rejects them.
		if (text.length() < 2) {
			return true;
		}

		// Compares each char with the next: "0000" gives true, "0010" stops at index 1 and gives
		// false.
		for (int i = 0; i < text.length() - 1; i++) {
			if (text.charAt(i) != text.charAt(i + 1)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Generate a 'magic' code
	 * 
	 * @return the random String
	 */
	public static String randomCode() {
		StringBuffer code = new StringBuffer();

		Random random = new Random();

		// Always exactly four decimal digits, and leading zeros are kept, for example "0472".
		while (code.length() < 4) {
			code.append(random.nextInt(10));
		}

		return code.toString();
	}

	public static String getChannelId(Context context) {
		String channelId = null;
		if (context != null) {
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (ai != null) {
					// Any stored type is turned into text, so a numeric meta-data value 15 becomes
					// "15".
					channelId = ai.metaData.containsKey("MIVINEX_CHANNEL_ID") ? String.valueOf(ai.metaData.get("MIVINEX_CHANNEL_ID")) : null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 如果channel id没设置,则给一个默认值
			if (TextUtils.isEmpty(channelId)) {
				// The default also covers a lookup that threw, but a null context still returns
				// null.
				channelId = "2000";
			}
		}
		return channelId;
	}

	/**
	 * Check if the target String is null or is repeated char.
	 * 
	 * @param text
	 *            The String target
	 * @return null or repeated char
	 */
	public static boolean isEmptyOrRepeated(String text) {
		return TextUtils.isEmpty(text) || isRepeatedChars(text);
	}

	/**
	 * Get application key.
	 * 
	 * @param context
	 *            Context of the application
	 * @return returns the AppKey
	 */
	public static String getAppKey(Context context) {
		String appKey = null;
		if (context != null) {
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (ai != null) {
					// Bundle.getString returns null when the value is not a String, so a key
					// stored as a number gives no app key here, unlike getChannelId.
					Object value = ai.metaData.getString("MIVINEX_APPKEY_ID");
					if (value != null) {
						appKey = value.toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appKey;
	}

	/**
	 * 获取当前的the Activity/Service 名称.
	 * 
	 * @param context
	 *            Context of the application
	 * @return the Activity/Service name
	 */
	public static String getContextClassName(Context context) {
		// getCanonicalName is null for anonymous and local classes, so the crash record can carry
		// a null class name.
		return context == null ? null : context.getClass().getCanonicalName();
	}

	/**
	 * 获取顶端应用包名
	 * 
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getTopPackageName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = null;

		// Without GET_TASKS the method returns null; with it, it reads the top activity of the
		// single most recent task.
		if (hasPermission(context, "android.permission.GET_TASKS")) {
			packageName = am.getRunningTasks(1).get(0).topActivity
					.getPackageName();
		}

		return packageName;
	}

	/**
	 * Get system version
	 * 
	 * @param context
	 *            Context of the application
	 * @return system version
	 */
	public static String getOsVersion(Context context) {
		String osVersion = null;

		// Android's release string is only reported when READ_PHONE_STATE is granted; otherwise
		// this returns null.
		if (hasPhoneStatePermission(context)) {
			osVersion = Build.VERSION.RELEASE;
		}

		return osVersion;
	}

	public static boolean hasPhoneStatePermission(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.checkPermission(NECESSARY_PERMISSION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	static private String NECESSARY_PERMISSION = "android.permission.READ_PHONE_STATE";


	/**
	 * Get current report policy.
	 * 
	 * @param context
	 *            The Context of the application
	 * @return the stored report policy
	 */
	public static int getReportPolicy(Context context) {
		SharedPreferences defaultSharedPrefs = context.getSharedPreferences(
				"mivinex_statistics_agent_online_setting_" + context.getPackageName(),
				Context.MODE_PRIVATE);
		// The preferences file name carries the package name. A missing key gives "0" and so 0; a
		// non-numeric stored value makes Integer.valueOf throw NumberFormatException.
		String policy = defaultSharedPrefs.getString(
				"report_policy", "0");

		return Integer.valueOf(policy);
	}
	
	public static int getVersionCode(Context context) {
		// -1 means the package lookup failed.
		int code = -1;
		try {
			code = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;

		} catch (PackageManager.NameNotFoundException aExcp) {
			aExcp.printStackTrace();
		}
		return code;
	}
	

	public static String getVersionName(Context context)
	{
		String version = "";
		
		try
		{	
	
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);			
			//获取版本名
			version = packageInfo.versionName;		
			// A null or empty versionName and a failed lookup all give "", never null.
			if(!TextUtils.isEmpty(version)) {
				return version;
			}
			else {
				return "";
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return version;
	}


	/**
	 * Get IMEI number of device idnetifier.
	 * 
	 * @param context
	 *            The context of the application
	 * @return IMEI number, or null when the system withholds it
	 */
	@SuppressLint("MissingPermission")
	public static String getDeviceId(Context context) {
		TelephonyManager tman = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Any SecurityException becomes null, so callers must treat null as "not available".
			return tman.getDeviceId();
		} catch (SecurityException e) {
			// without the phone-state permission, or where the system keeps device ids from apps
			return null;
		}
	}

	/**
	 * Get the device IMSI number.
	 * 
	 * @param context
	 *            Context of the application
	 * @return IMSI number, or null when the system withholds it
	 */
	@SuppressLint("MissingPermission")
	public static String getSubscriberId(Context context) {
		TelephonyManager tman = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

	
		try {
			return tman.getSubscriberId();
		} catch (SecurityException e) {
			// without the phone-state permission, or where the system keeps device ids from apps
			return null;
		}
	}

	/**
	 * Get the Mac address.
	 * 
	 * @param context
	 *            Context of the application
	 * @return Mac address
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Get the user idnetifier with priority => IMSI -> IMEI -> Mac address.
	 * 
	 * @param context
	 *            Context of the application
	 * @return user idnetifier
	 */
	public static String getUniqueId(Context context) {
		// Each candidate is rejected if it is empty or one repeated char. For example, a null IMSI
		// and an IMEI of fifteen '0' chars both fail, so the MAC is tried. If all three fail, the
		// result is null.
		String deviceId = "";

		
		//IMSI 有无 
		deviceId = getSubscriberId(context);
		if(TextUtils.isEmpty(deviceId) || isEmptyOrRepeated(deviceId)) {
			//IMEI 有无
			deviceId = getDeviceId(context);
			if(TextUtils.isEmpty(deviceId) || isEmptyOrRepeated(deviceId)) {
				deviceId = getMacAddress(context);
				if(TextUtils.isEmpty(deviceId) || isEmptyOrRepeated(deviceId))
				   return null;
				else {
					return deviceId;
				}
			}else {
				return deviceId;
			}
		}else {
			return deviceId;
		}
			
	}


}
