/*
 * Static helpers for the call display feature. They choose image directories on external or
 * internal storage, normalise and classify phone numbers, and read device, network and permission
 * state. They also fill per-package defaults into settings or into a sample CallInfo. The
 * directory getters start from getSdCallShowDir and fall back to getFilesCallShowDir.
 * resolveImagePath combines isLocalNumber with the area code stored in settings.
 */
package com.mivinex.plugin.call.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.model.vo.CallInfo;

public class AppUtil {

	/**
	 * 获取来电秀图片目录,优先取sd卡路径
	 * 
	 * @param isBigImg
	 *            是否为大图目录
	 */
	public static String getCallShowDir(Context context, boolean isBigImg) {
		// The external path is used unless it is null or empty, which here happens only when
		// reading it threw. Because the base ends with a slash, the result looks like
		// .../SZCallShow/callshow/bigImg.
		String targetDir = getSdCallShowDir();

		if (TextUtils.isEmpty(targetDir)) {
			targetDir = getFilesCallShowDir(context);
		}

		if (isBigImg) {
			targetDir += "callshow/bigImg";
		} else {
			targetDir += "callshow/thumbnail";
		}

		return targetDir;
	}

	/**
	 * 去掉号码的国际区号前缀 （e.g. "+8618900000000" 去掉前缀并返回"18900000000"）
	 * 
	 * @param number
	 *            目标字符串。
	 * 
	 * @return 去掉国家区号前缀的字符串。此方法的实现为，如果输入的长度不超过11位，则不作处理。
	 */
	public static String stripCountryCode(String number) {
		// Only strings longer than 11 characters are touched, so an 11-digit mobile number or
		// anything shorter comes back exactly as given, hyphens included.
		try {
			// 如果号码存在，且数量11位以上
			if (!TextUtils.isEmpty(number) && number.length() > 11) {
				// Hyphens are removed before the prefix checks. For example, "+86-18900000000"
				// becomes "+8618900000000" and then "18900000000".
				number = number.replace("-", "");
				if (number.startsWith("+86")) {
					// The plus sign is escaped because replaceFirst takes a regular expression.
					// Since startsWith has already matched, the first occurrence is the leading
					// prefix.
					number = number.replaceFirst("\\+86", "");
				} else if (number.startsWith("86")) {
					number = number.replaceFirst("86", "");
				} else if (number.startsWith("0086")) {
					number = number.replaceFirst("0086", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}

	/**
	 * sd卡是否已挂载
	 */
	public static boolean isSdCardMounted() {
		String externalStorageState = Environment.getExternalStorageState();
		return externalStorageState.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 判断是否超时
	 * 
	 * @param startTime
	 *            开始的具体时间
	 * @param interval
	 *            时间（毫秒）
	 */
	public static boolean isTimeout(long startTime, long interval) {
		// True only once strictly more than interval milliseconds have passed since startTime.
		return System.currentTimeMillis() - startTime > interval;
	}

	/**
	 * 判断是否是飞行模式
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * 检查应用是否已安装
	 */
	public static boolean isAppInstalled(Context context, String pkg) {
		if (!TextUtils.isEmpty(pkg) && context != null) {
			try {
				// An unknown package throws NameNotFoundException, which becomes false. The flag
				// also lets the lookup match packages that were uninstalled but kept their data.
				context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
				return true;
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 检查是否为黑名单里的手机设别
	 */
	public static boolean isBlacklistedDevice() {
		String model = Build.MODEL.toLowerCase();
		String ver = Build.VERSION.RELEASE;
		// The first model counts only together with a release string containing 1.6. The other
		// three match on the lower-cased model alone.
		if ((model.contains("3gc101") && ver.contains("1.6")) || 
				model.contains("mt810") || 
				model.contains("xt882") ||
				model.contains("xt928")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断wifi是否已经连接成功
	 */
	public static boolean isWifiConnected(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// An IP of 0 means no address is assigned, so Wi-Fi that is switched on but not connected
		// reports false.
		int ip = (wifiInfo == null ? 0 : wifiInfo.getIpAddress());
		return wifiManager.isWifiEnabled() && (0 != ip);
	}

	/**
	 * 检查当前应用程序包是否有相应的权限；
	 * 
	 * @param permission
	 *            参见android.Manifest.permission中的定义
	 */
	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		int rs = pm.checkPermission(permission, context.getPackageName());

		return (rs == PackageManager.PERMISSION_GRANTED) ? true : false;
	}

	/**
	 * 是否是本地号码
	 */
	public static boolean isLocalNumber(String num) {
		// Numbers starting with 1, and lengths other than 7 or 8, are never local. Otherwise the
		// first digit must be 2, 3, 5, 6, 7 or 8, with 800 excluded. For example, "62345678" is
		// local while "80012345" and "42345678" are not.
		boolean rs = num.startsWith("1") ? false : (num.length() == 7 || num.length() == 8) ? num.startsWith("2")
				|| num.startsWith("3") || num.startsWith("5") || num.startsWith("6") || num.startsWith("7")
				|| (num.startsWith("8") && !num.startsWith("800")) : false;
		return rs;
	}

	/**
	 * 获取sd卡上的SZCallShow目录
	 */
	public static String getSdCallShowDir() {
		String dir = null;
		try {
			// Null is returned only when the lookup throws, which makes the directory getters fall
			// back to internal storage.
			dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SZCallShow/";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dir;
	}

	/**
	 * 获取应用数据目录下的SZCallShow目录
	 */
	public static String getFilesCallShowDir(Context context) {
		// Uses the parent of the files directory, the app's own data directory, plus /SZCallShow/,
		// ending in a slash like the external path.
		return context.getFilesDir().getParent() + "/SZCallShow/";
	}

	/**
	 * 根据包名设置对应的数值
	 * 
	 * @param pkg
	 */
	public static void applyRating(Context context, String pkg) {
		// Unknown or null packages leave the stored rating as it was.
		if (AppConstants.PACKAGE_MIVINEX_PINGKE.equals(pkg)) {
			CallSettings.getInstance(context).setRating(3.5f);
		} else if (AppConstants.PACKAGE_HUIMAO_BOBO.equals(pkg)) {
			CallSettings.getInstance(context).setRating(2.5f);
		} else if (AppConstants.PACKAGE_HONGDA_CCD.equals(pkg)) {
			CallSettings.getInstance(context).setRating(2.4f);
		}
	}

	/**
	 * 获取lazy大图目录
	 */
	public static String getLazyBigImgDir(Context context) {
		// 路径
		String targetDir = getSdCallShowDir();
		// 如果sd卡路径为空则直接设置成手机存储路径
		if (TextUtils.isEmpty(targetDir)) {
			targetDir = getFilesCallShowDir(context);
		}
		// Same base choice as getCallShowDir, with a separate lazy subtree under callshow.
		targetDir += "callshow/lazy/bigImg";
		return targetDir;
	}
	
	
	/**
	 * 若relaPath为本地号码且设置中的前缀不为空，则返回前缀与relaPath的拼接，否则原样返回
	 * @param context
	 * @param relaPath
	 */
	public static String resolveImagePath(Context context, String relaPath) {
		String path= CallSettings.getInstance(context).getAreaCode();
		// An empty or null area code disables merging. For example, area code "0571" with
		// "87654321" gives "057187654321", while "13800000000" stays as it is because it starts
		// with 1.
		boolean canMerge=!TextUtils.isEmpty(path);
		if(isLocalNumber(relaPath) && canMerge){
			path += relaPath;
		}else{
			path = relaPath;
		}
		return path;
	}

	/**
	 * 根据包名获取默认的来电显示示例信息
	 * @param context
	 */
	public static CallInfo getBrandInfo(Context context) {
		CallInfo callInfo=new CallInfo();
		
		// Each known package name gets its own sample name and sign. Any other package gets
		// generic placeholder text.
		if (context.getPackageName().equals("com.mivinex.pingke")) {
			callInfo.location="浙江杭州";
			callInfo.contactName="屏客来电桌面";
			callInfo.sign = "This changes call Again";
		} else if (context.getPackageName().equals("com.prirara.call")) {
			callInfo.location="浙江杭州";
			callInfo.contactName="魔幻接听";
			callInfo.sign = "Calling changes all the Time";
		} else if (context.getPackageName().equals("com.huimao.bobo")) {
			callInfo.location="浙江杭州";
			callInfo.contactName="屏客来电秀";
			callInfo.sign = "人人有趣，次次精彩";
		} else if (context.getPackageName().equals("com.hongda.ccd")) {
			callInfo.location="浙江杭州";
			callInfo.contactName="七彩来显";
			callInfo.sign = "新鲜生活，一通精彩";
		} else{
			callInfo.location="号码归属地";
			callInfo.contactName="对方号码或姓名";
			callInfo.sign = "This changes call Again";
		}
		
		return callInfo;
	}

}
