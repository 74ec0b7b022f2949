/*
 * Holds server base addresses and the endpoint strings built from them as mutable static fields,
 * plus fixed external-storage paths. The field initializers pick hosts from debug when the class
 * loads. initUrls then reassigns the base addresses, choosing the qclx host by the running app's
 * package name, and rebuilds every derived endpoint from them. StylePaths builds style directories
 * under the app's private data directory.
 */
package com.mivinex.plugin.call.common;

import android.content.Context;
import android.os.Environment;

public class UrlConfig {
	/**
	 * Read by the field initializers below at class load and again by initUrls, so changing it
	 * later only takes effect after initUrls runs.
	 */
	public static boolean debug = false;
	
	public static String nodeUrl = debug ? "http://192.168.20.74:18001" : "http://node.app-backend.example";
	public static String deskUrl = debug ? "http://192.168.20.74:18001" : "http://desk.app-backend.example";
	public static String qclxUrl = debug ? "http://192.168.20.74:18001" : "http://qclx.app-backend.example";

	/**
	 * Each derived string is concatenated once, so it keeps the old base after nodeUrl changes
	 * until initUrls rebuilds it.
	 */
	public static String callshowsUrl = nodeUrl + "/callshows/";
	public static String callshowUrl = nodeUrl + "/callshow/";
	public static String uploadUrl = deskUrl
			+ "/upload/cbUploadServlet";

	public static String callshowBackupUrl = nodeUrl + "/callshow/";
	public static String pluginUrl = nodeUrl + "/plugin/";
	public static String avatarUrl = nodeUrl + "/avatar/";
	public static String locationUrl = nodeUrl + "/location/";

	public static String suitImgUrl=qclxUrl+"/doc/service/down/lazy_suit_img.json";
	public static final String themeZipDir = Environment
			.getExternalStorageDirectory().getPath() + "/.pingke/theme/zip/";
	public static final String themeUnzipDir = Environment
			.getExternalStorageDirectory().getPath()
			+ "/.pingke/theme/unzip/";

	public static final String mobclickCacheDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/.android/mobclick_agent_cache/";

	public static void initUrls(Context context) {
		// Only this exact package name keeps the qclx host; any other package gets the service
		// host instead.
		if(context.getPackageName().equals("com.hongda.ccd")){
			qclxUrl = debug ? "http://192.168.20.74:18001" : "http://qclx.app-backend.example";
		}else{
			qclxUrl = debug ? "http://192.168.20.74:18001" : "http://service.app-backend.example";
		}
		// In debug mode nodeUrl points at a different development host than its field initializer
		// does.
		nodeUrl = debug ? "http://192.168.30.90:3000" : "http://node.app-backend.example";
		deskUrl = debug ? "http://192.168.20.74:18001" : "http://desk.app-backend.example";

		// These rebuilds must follow the base reassignments above, or the endpoints would keep the
		// previous hosts.
		callshowsUrl = nodeUrl + "/callshows/";
		callshowUrl = nodeUrl + "/callshow/";
		uploadUrl = deskUrl
				+ "/upload/cbUploadServlet";

		callshowBackupUrl = nodeUrl + "/callshow/";
		
		pluginUrl = nodeUrl + "/plugin/";
		avatarUrl = nodeUrl + "/avatar/";
		locationUrl = nodeUrl + "/location/";

		suitImgUrl=qclxUrl+"/doc/service/down/lazy_suit_img.json";
	}
	/**
	 * 
	 * @description   style目录
	 */
	public static class StylePaths{
		public static String getStyleRoot(Context context){
			// The parent of the files directory is the app's data directory, so the result looks
			// like <data dir>/style/.
			return context.getFilesDir().getParent() + "/style/";
		}
		/**
		 * 
		 * @param type
		 * @return style/use/、style/use1/ 或 style/use2/
		 */
		public static String getStyleDir(Context context,int type){
			String dir = getStyleRoot(context); 
			String preDir = dir+"use/";
			// Type 0 gives use/, 1 gives use1/ and 2 gives use2/; any other value, for example 5
			// or -1, falls back to use/.
			switch(type){
			case 0:
				preDir = dir+"use/";
				break;
			case 1:
				preDir = dir+"use1/";
				break;
			case 2:
				preDir = dir+"use2/";
				break;
			default:
				preDir = dir+"use/";
				break;
			}
			return preDir;
		}
		public static String getPreviewDir(Context context){
			return getStyleRoot(context)+"preview/";
		}
	}

	public static class CacheDirs {
		/**
		 * Same path as mobclickCacheDir, built the same way.
		 */
		public static final String cacheDir = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/.android/mobclick_agent_cache/";
	}
}
