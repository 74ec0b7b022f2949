/*
 * Shows no screen of its own. onCreate reads the Serializable notification from the launching
 * intent and reports a click, plus a second report when a "flag" extra is present. It then passes
 * the notification and the application context to IntentHelper and finishes at once. Without the
 * extra, the notification stays null and is passed on as null.
 */
package com.mivinex.pingke.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivinex.pingke.common.util.IntentHelper;
import com.mivinex.pingke.model.vo.Notification;
import com.mivinex.pingke.statistics.StatisticsAgent;

public class NotificationDetailActivity extends Activity {
	private Notification notification = null;
	private Context context = null;
		
	/**
	 * 显示通知详情
	 */
	private void showDetail() {
		readExtras();
		openDetail();
	}
	
	private void openDetail() {
		IntentHelper.handleNotificationClick(context, notification);
	}

	private void readExtras() {
		// IntentHelper gets the application context, which outlives this activity, since the
		// activity finishes right after.
		context = getApplicationContext();
		final Intent intent = getIntent();
		if(intent.hasExtra("notification")){
			notification = (Notification) intent.getSerializableExtra("notification");
			//report this.
			StatisticsAgent.reportKeyValue(this, "notify_click_detail_list", String.valueOf(notification.aId));
			if(intent.hasExtra("flag")){
				StatisticsAgent.reportKeyValue(this, "notify_click_detail_top", String.valueOf(notification.aId));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDetail();
		// No layout is ever set; the activity closes as soon as the hand-off is done.
		finish();
	}
	
	

}
