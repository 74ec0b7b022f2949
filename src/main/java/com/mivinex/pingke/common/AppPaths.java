/*
 * Central constants for the app's server endpoints and its external-storage folders, all built by
 * string concatenation when the class is first loaded. The static block then creates appDataDir
 * with a .nomedia marker, so the folder exists before the directory strings derived from it are
 * used. errorMessage and hints read string resources through PingKeApp's context at load time, so
 * that context must be ready before anything touches this class.
 */
package com.mivinex.pingke.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.prirara.call.R;
import com.mivinex.pingke.PingKeApp;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.PreferenceHelper;

import java.io.File;
import java.io.IOException;

public final class AppPaths {

	public static String apiUrl = "http://api.example";

	/**
	 * These constants copy apiUrl when WapUrls is initialized, so a later change to apiUrl does
	 * not reach them, while getIappPayUrl reads apiUrl again on every call.
	 */
	public static class WapUrls { // wap相关
		public static final String jpsoftUrl = apiUrl + "/doc/wap/jpsoft.html";
		public static final String recordUrl = apiUrl + "/doc/wap/record.html?mid=%s"; // 请求url后面格式化加上mid
		public static String getIappPayUrl(Context mContext){
			return String.format(apiUrl +"/doc/wap/iapppay.html?mid=%s&ver=%s&model=%s", 
					PreferenceHelper.getMid(mContext), CommonUtils.getVersionName(mContext),Build.MODEL);
		}
	}
	public static final String errorMessage = PingKeApp.getAppContext().getString(R.string.cant_creat_check_idcard);

	/* 外部存储根目录 */
	public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
	/* app读写根目录 */
	public static String appDataDir = externalStorageDir + "/mohuan/";

	/* 各种数据文件目录 */
	public static String objectsDir = appDataDir + "objects/";
	/* 图片缓存目录 */
	public static String imgDir = appDataDir + "img/";
	public static String styleDir = appDataDir + "style/";
	public static String emoticonsDir = appDataDir + "emoticons/";

	/* 下载目录 */
	public static String downloadDir = appDataDir + "download/";

	static {
		File nomediaFile = new File(appDataDir + ".nomedia");
		if (nomediaFile != null && !nomediaFile.exists()) {
			try {
				if (!nomediaFile.getParentFile().exists()) {
					nomediaFile.getParentFile().mkdirs();
				}
				nomediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

		
	/* 文件上传接口 */
	public static final String uploadUrl = apiUrl + "/upload/LBHttpUploadServlet";

	/**
	 * 提示语
	 */
	public final static String hints[] = {PingKeApp.getAppContext().getString(R.string.keyboard_answer), PingKeApp.getAppContext().getString(R.string.slide_receive)};
}
