/*
 * Downloads APK files requested through start intents and keeps one notification per download up
 * to date. onStartCommand turns each intent carrying a "url" extra into a DownloadTask. It posts a
 * start notification keyed by the parsed titleId, records the task in pendingTasks and hands a
 * DownloadRunnable to the fixed thread pool. The runnable streams the file on a pool thread via
 * download, which refreshes the progress text, then messages DownloadHandler. The handler switches
 * the notification to install or failure, removes the task and stops the service once pendingTasks
 * is empty.
 */
package com.mivinex.pingke.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.prirara.call.R;
import com.mivinex.pingke.PingKeApp;
import com.mivinex.pingke.activity.WebViewActivity;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.util.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
	
	/**
	 * Set in onCreate from AppPaths.downloadDir; every task writes titleId + ".apk" inside this
	 * directory.
	 */
	private File downloadDir = null;
	private NotificationManager notificationManager = null;
	/**
	 * Content intent for the start notification; it is built in onCreate, so onStartCommand relies
	 * on onCreate having run first.
	 */
	private Intent webViewIntent = null;
	private DownloadHandler handler = null;
	/**
	 * Tasks started but not yet finished; the handler removes each on success or failure and stops
	 * the service when none remain.
	 */
	private List<DownloadTask> pendingTasks = new ArrayList<DownloadService.DownloadTask>();
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is returned.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.downloadDir = new File(AppPaths.downloadDir);
		// mkdirs also creates missing parent directories, so the first download has somewhere to
		// write.
		if (!this.downloadDir.exists()) {
			this.downloadDir.mkdirs();
		}
        
        // Created on the main thread, so its messages are handled there even though pool threads
        // send them.
        handler = new DownloadHandler(this);
        webViewIntent = new Intent(this, WebViewActivity.class);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		try {
			// Intents without a url extra, including a null intent, are ignored.
			if (intent != null && intent.hasExtra("url")) {
				DownloadTask task = new DownloadTask();
				task.title = intent.getStringExtra("title");
				task.titleId = intent.getStringExtra("titleId");
				task.url =  intent.getStringExtra("url");
				
				// Fetched on the first task; download and the handler read this field, so it is
				// set before any runnable starts.
				if (notificationManager == null) {
					notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				}
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		        
		        builder.setSmallIcon(R.drawable.icon_notification);
		        builder.setAutoCancel(true);
		        builder.setLights(0x42, 0x95, 0xE1);
		        
		        builder.setContentTitle(task.title);
		        builder.setContentText(PingKeApp.getAppContext().getString(R.string.start_download));
		        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, webViewIntent, 0);
		        builder.setContentIntent(contentIntent);
	        
		        // titleId must parse as an int because it is the notification id. A non-numeric
		        // titleId throws here, and the catch below skips the task, so it is neither queued
		        // nor started. Two tasks with the same titleId share one notification and one
		        // file.
		        notificationManager.notify(Integer.parseInt(task.titleId), builder.getNotification());
		        
		        // Kept on the task so that progress, success and failure updates all edit this
		        // same notification.
		        task.builder = builder;
				
				pendingTasks.add(task);
				ThreadPoolManager.getInstance().executeFixed(new DownloadRunnable(task));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Serializable so it can travel inside the message Bundle.
	 */
	public class DownloadTask implements Serializable {
		private static final long serialVersionUID = 6071955262613078044L;
		public String title;
		public String titleId;
		public String url;
		public NotificationCompat.Builder builder;
	}

	final class DownloadHandler extends Handler {
		
		/**
		 * Weak reference so a queued message does not keep the service reachable; if the service
		 * is gone, the message is dropped.
		 */
		WeakReference<DownloadService> serviceRef;
		
		public DownloadHandler(DownloadService service) {
			serviceRef = new WeakReference<DownloadService>(service);
		}
		
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			
			DownloadService service = serviceRef.get();
			if (service != null) {
				DownloadTask task = (DownloadTask) message.getData().getSerializable("task");
				// what 0 means finished, 1 means failed, and any other value just stops the
				// service.
				switch (message.what) {
				case 0:
					try {
						task.builder.setAutoCancel(true);
						// Same path that DownloadRunnable wrote to.
						Uri uri = Uri.fromFile(new File(AppPaths.downloadDir, task.titleId + ".apk"));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, 0);
						task.builder.setContentTitle(task.title);
						task.builder.setContentText(PingKeApp.getAppContext().getString(R.string.download_complete_toinstall));
						task.builder.setContentIntent(contentIntent);
				        
				        service.notificationManager.notify(Integer.parseInt(task.titleId), task.builder.getNotification());
				        
				        // The flag is needed because startActivity is called from a non-activity
				        // context; the installer opens at once as well as from the notification.
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(intent);
				        
				        service.pendingTasks.remove(task);
				        if (service.pendingTasks.size() == 0) {
				        	service.stopSelf();
				        }
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					{
						task.builder.setContentTitle(task.title);
						task.builder.setContentText(PingKeApp.getAppContext().getString(R.string.download_fail));
				        // Tapping the failure notification opens WebViewActivity.
				        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, new Intent(service, WebViewActivity.class), 0);
				        task.builder.setContentIntent(contentIntent);
				        
				        service.notificationManager.notify(Integer.parseInt(task.titleId), task.builder.getNotification());
				        service.pendingTasks.remove(task);
				        if (service.pendingTasks.size() == 0) {
				        	service.stopSelf();
				        }
					}
			        break;
				default:
					service.stopSelf();
					break;
				}
			}			
		}
	}
	
	private class DownloadRunnable implements Runnable {
		
		/**
		 * Obtained when the runnable is built, so handler must already exist, which onCreate
		 * guarantees.
		 */
		private Message message = handler.obtainMessage();
		
		private DownloadTask task = null;
		
		public DownloadRunnable(DownloadTask task) {
			this.task = task;
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("task", this.task);
			message.setData(bundle);
		}
		
		@Override
		public void run() {
			// Defaults to success; any exception below switches it to 1.
			message.what = 0;
			
			try {
				File downloadFile = new File(AppPaths.downloadDir, task.titleId + ".apk");
				if (!downloadFile.exists()) {
					downloadFile.createNewFile();
				}
				
				// Success is reported only when at least one byte was written.
				if (download(task, task.url, downloadFile) > 0) {
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 1;
				handler.sendMessage(message);
			}
		}
    }
	
	/**
	 * Streams fileUrl into downloadFile, overwriting it, and returns the byte count. A non-200
	 * response throws, which the runnable reports as failure.
	 */
	public long download(DownloadTask task, String fileUrl, File downloadFile) throws Exception {
		
		long total = 0;
		int lastPercent = 0;
		int percent = 0;
		int fileSize = 0;
		URL url = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		
		try {
			url = new URL(fileUrl);
			conn = (HttpURLConnection) url.openConnection();
			// 10 seconds to connect and 20 seconds to wait on each read.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			fileSize = conn.getContentLength();
			
			if (conn.getResponseCode() == 200) {
				in = conn.getInputStream();
				out = new FileOutputStream(downloadFile, false);
				// 缓存
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
					total += len;
					// 计算百分比
					percent = (int) (100 * total / fileSize);
					// Throttles updates to roughly every ten percent. The first chunk always
					// updates and sets lastPercent to 10. The next update comes when percent
					// passes 20, which sets lastPercent to 20, then when it passes 30.
					if (lastPercent == 0 || percent > lastPercent + 10) {
						lastPercent += 10;
						task.builder.setContentTitle(String.format("%s " + PingKeApp.getAppContext().getString(R.string.now_downloading), task.title));
						task.builder.setContentText(percent + "%");
						notificationManager.notify(Integer.parseInt(task.titleId), task.builder.getNotification());
					}
				}
			} else {
				throw new Exception("download fail.");
			}
		} finally {
			// Runs on success and on failure alike.
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
		return total;
	}
}
