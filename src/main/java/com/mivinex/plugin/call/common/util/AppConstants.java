/*
 * Shared constants: device model names, Android intent actions and extras, system service names,
 * class and method names kept as strings, key strings, package names, 0/1 flags and arrays of
 * lowercase model strings. All fields are public and static and carry no logic.
 */
package com.mivinex.plugin.call.common.util;

/**
 * 参数常量类
 * 
 */
public class AppConstants {
	/**
	 * 机型
	 */
	public static String DEVICE_MODEL_3GC101 = "3gc101";
	public static String DEVICE_MODEL_XT882 = "xt882";
	public static String DEVICE_MODEL_XT928 = "xt928";
	/**
	 * 其他常量
	 */
	public static String SERVICE_PHONE = "phone";
	/**
	 * Match the platform's media eject, media removed and new outgoing call broadcast actions;
	 * EXTRA_PHONE_NUMBER is the extra holding the dialed number in the outgoing call broadcast.
	 */
	public static String ACTION_MEDIA_EJECT = "android.intent.action.MEDIA_EJECT";
	public static String ACTION_MEDIA_REMOVED = "android.intent.action.MEDIA_REMOVED";
	public static String ACTION_NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
	public static String EXTRA_PHONE_NUMBER = "android.intent.extra.PHONE_NUMBER";

	/**
	 * The first value is the platform phone state broadcast action; the second is the same text
	 * with "_2" appended.
	 */
	public static String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";
	public static String ACTION_PHONE_STATE_2 = "android.intent.action.PHONE_STATE_2";
	/**
	 * A class name and two method names held only as strings; the class is not imported here, so
	 * it has to be resolved by name where it is used.
	 */
	public static String SECONDARY_TELEPHONY_MANAGER_CLASS = "com.motorola.telephony.SecondaryTelephonyManager";
	public static String METHOD_GET_DEFAULT = "getDefault";
	public static String METHOD_GET_CALL_STATE = "getCallState";

	/**
	 * Same text as the platform's incoming number extra, which the phone state broadcast carries.
	 */
	public static String EXTRA_INCOMING_NUMBER = "incoming_number";
	public static String MANUFACTURER_HISENSE = "Hisense";
	public static String CHIP_OMAP_SS = "OMAP_SS";
	/**
	 * Together with the "phone", "notification" and "window" values, these match the platform's
	 * system service names passed to getSystemService.
	 */
	public static String AUDIO_SERVICE = "audio";
	public static String PREF_PHONE_STATE = "phonestate";
	public static String KEY_PHONE_NUMBER = "PhoneNumber";
	public static String KEY_IS_INCOMING = "IsIncoming";

	public static String KEY_INCOMING_PHONE_NUMBER = "IncomingPhoneNumber";
	public static String KEY_PHONE_IMSI_OLD = "PhoneImsiOld";

	public static String KEY_PHONE_INFO = "PhoneInfo";
	public static String NOTIFICATION_SERVICE = "notification";

	public static String PACKAGE_HUIMAO_BOBO = "com.huimao.bobo";
	public static String PACKAGE_HONGDA_CCD = "com.hongda.ccd";
	public static String PACKAGE_HUIMAO_WOX = "com.huimao.wox";
	public static String PACKAGE_MIVINEX_PINGKE = "com.mivinex.pingke";
	public static String PACKAGE_ISHOW_CLIENT = "com.ishow.client.android";
	public static String PACKAGE_CC = "com.cc";
	public static String WINDOW_SERVICE = "window";
	public static String KEY_IN_OR_OUT_FLAG = "InOrOutFlag";
	public static String KEY_DOWNLOAD_ACTION = "DownloadAction";
	public static String METHOD_GET_ITELEPHONY = "getITelephony";
	/**
	 * SERVICE_PHONE_LEGACY holds the same text as SERVICE_PHONE, so either name yields "phone".
	 */
	public static String SERVICE_PHONE_2 = "phone2";
	public static String SERVICE_PHONE_LEGACY = "phone";
	public static String ACTION_MEDIA_BUTTON = "android.intent.action.MEDIA_BUTTON";
	public static String EXTRA_KEY_EVENT = "android.intent.extra.KEY_EVENT";
	public static String PERMISSION_CALL_PRIVILEGED = "android.permission.CALL_PRIVILEGED";
	/**
	 * The platform headset plug broadcast carries the "state", "name" and "microphone" extras
	 * named below.
	 */
	public static String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";
	public static String EXTRA_STATE = "state";
	public static String EXTRA_NAME = "name";
	public static String HEADSET_MIC_NAME = "headset_mic";
	public static String MICROPHONE_NAME = "microphone";
	public static String EXTRA_STATUS = "status";
	public static String HEADSET_LABEL = "Headset";
	public static String MANUFACTURER_LGE = "lge";
	public static String MODEL_C8500 = "c8500";
	public static String MODEL_C8600 = "c8600";
	public static String MODEL_C8500S = "c8500s";
	public static int FLAG_OFF = 0;
	public static int FLAG_ON = 1;
	public static int CODE_NUMBER = 79;

	/**
	 * 特殊机型
	 */
	public static String[] SPECIAL_MODELS_A = { "hs-u8", "a60", "a520", "a750",
			"a500", "a65", "a366", "lenovo p700" };
	public static String[] SPECIAL_MODELS_B = { "meizu", "xt615", "xt535",
			"xt536", "r801", "xt319" };
	/**
	 * Holds a single entry; the trailing comma and blank line do not add an element.
	 */
	public static String[] SPECIAL_MODELS_C = { "htc",

	};
	/**
	 * "xt928" here is the same text as DEVICE_MODEL_XT928.
	 */
	public static String[] SPECIAL_MODELS_D = { "samsung", "huawei", "zte",
			"coolpad", "lg-p350", "xt928", "hisense", "hs-t96" };
}
