/*
 * Polls a server for new notifications each time the service is started, stores them, and hands
 * the newest to a handler for display. Each start request opens the table and, if no poll is
 * running, starts a thread. That thread posts the last seen version and the subscriber id as JSON,
 * then saves the returned version and rows. It sends message 1 with the first notification, or an
 * empty message 2 when the request fails. showNotification builds a system notification from a
 * Notification object, using the static builder, manager and context that onCreate and
 * onStartCommand set up.
 */
package com.mivinex.pingke.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.prirara.call.R;
import com.mivinex.pingke.activity.NotificationDetailActivity;
import com.mivinex.pingke.common.http.JsonParser;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.NotificationTable;
import com.mivinex.pingke.model.vo.Notification;
import com.mivinex.pingke.model.vo.NotificationList;
import com.mivinex.pingke.statistics.common.AppConfig;
import com.mivinex.pingke.statistics.common.DeviceInfo;
import com.mivinex.pingke.statistics.common.HttpUtils;
import com.mivinex.pingke.statistics.packet.SendResult;
import com.mivinex.pingke.statistics.upload.LogFileSender;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息服务
 */
public class NotificationService extends Service implements Runnable {
	/**
	 * Static so that the static showNotification can build pending intents with it; set in
	 * onCreate.
	 */
	private static Context appContext = null;

	/**
	 * Shared across service instances and created lazily in onStartCommand; showNotification
	 * relies on both being set.
	 */
	private static NotificationManager notificationManager;
	private static NotificationCompat.Builder notificationBuilder = null;

	/**
	 * Created when the class loads. run sends it what 1 with a notification, or what 2 after a
	 * failed request.
	 */
	private static Handler notificationHandler = new NotificationHandler();
	/**
	 * Holds the current poll; cleared in onDestroy so the next start request creates a new one.
	 */
	private Thread pollThread = null;
	private SharedPreferences prefs = null;
	private NotificationTable notificationDatabase = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.info("berry", "NotificationService->onCreate.");
		
		appContext = getApplicationContext();
		// Runs as a daemon thread, so it alone does not keep the JVM from exiting.
		Thread senderThread = new LogFileSender(this);
		senderThread.setDaemon(true);
		senderThread.start();
	}

	@Override
	public void onDestroy() {
		pollThread = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("berry", "NotificationService->onStart.");

		// Reopened on every start request, before the poll thread that uses it is launched.
		notificationDatabase = new NotificationTable(this);
		if (prefs == null) {
			prefs = getSharedPreferences("notification_config",
					Context.MODE_PRIVATE);
		}

		// One poll at a time: a new start polls again once the previous poll has ended.
		if (pollThread == null || !pollThread.isAlive()) {
			pollThread = new Thread(this);
			pollThread.start();
		}

		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(this);
		}

		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * 发送通知列表请求
	 */
	@Override
	public void run() {
		Logger.info("berry", "NotificationService->run.");

		// The version saved after the previous successful poll is sent as EDITTIME.
		long maxVer = PreferenceHelper.getNMaxVer(this);
		JSONObject data = new JSONObject();
		// A JSONException here is logged and the request still goes out with whatever fields were
		// added.
		try {
			data.put("EDITTIME", maxVer);
			data.put("IMSI", DeviceInfo.getSubscriberId(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logger.info("berry", "NotificationService->run, maxVer : " + maxVer
				+ ", data : " + data.toString());
		SendResult sendResult = HttpUtils.postJson(AppConfig.notifyUrl, null,
				data);
		if ((sendResult != null) && sendResult.success) {
			String jsonStr = sendResult.getMessage();
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					NotificationList list = JsonParser
							.parseNotifications(jsonStr);
					if (list != null) {
						List notifications = list.notifications;
						// The version advances as soon as a list parses, even when it holds no
						// notifications.
						PreferenceHelper.setNMaxVer(this, list.updateTime);

						if ((notifications != null) && (notifications.size() > 0)) {
							Logger.info("berry",
									"NotificationService, notifications size : "
											+ notifications.size() + ", maxVer : "
											+ list.updateTime);
							
							// 更新notifications
							notificationDatabase.replaceAll(notifications);

							// Only the first entry is handed over for display; all of them were
							// stored above.
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putSerializable("notification",
									(Serializable) notifications.get(0));
							msg.setData(bundle);
							msg.what = 1;
							notificationHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Parse and storage errors are swallowed, and no message is sent.
					e.printStackTrace();
				}
			}
		} else {
			// An empty what 2 message covers both a null result and an unsuccessful post.
			notificationHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * 构建打开通知详情的PendingIntent
	 */
	private static PendingIntent buildDetailIntent(final Context context,
			final Notification notification) {
		Intent intent = new Intent(context, NotificationDetailActivity.class);
		intent.putExtra("flag", 0);
		intent.putExtra("notification", notification);

		// Request code 1 with FLAG_CANCEL_CURRENT cancels any earlier pending intent from this
		// method. Only the latest notification's extras are then delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		return pendingIntent;
	}

	/**
	 * 显示通知
	 */
	static void showNotification(Object obj) {
		// Null and other types are ignored.
		if ((obj == null) || !(obj instanceof Notification))
			return;

		Notification notification = (Notification) obj;

		notificationBuilder
				.setSmallIcon(R.drawable.icon_notification);
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setLights(0x42, 0x95, 0xe1);
		notificationBuilder.setDefaults(android.app.Notification.DEFAULT_SOUND);
		notificationBuilder.setContentTitle(notification.aName);
		notificationBuilder.setContentText(notification.aContent);

		PendingIntent detailsPendingIntent = buildDetailIntent(appContext,
				notification);
		// 点击后进入详情
		notificationBuilder.setContentIntent(detailsPendingIntent);

		// The notification id is aId cast to int, so a repeat aId replaces the notification
		// already shown.
		notificationManager.notify((int) notification.aId,
				notificationBuilder.getNotification());
	}
}
