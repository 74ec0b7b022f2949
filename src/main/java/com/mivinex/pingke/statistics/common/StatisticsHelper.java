/*
 * Opens an address in whatever app handles ACTION_VIEW; the NEW_TASK flag is needed because a
 * non-Activity context has no task to start the activity in.
 */
package com.mivinex.pingke.statistics.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class StatisticsHelper {

	/**
	 * 用浏览器打开链接; context may be an application or service context.
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
