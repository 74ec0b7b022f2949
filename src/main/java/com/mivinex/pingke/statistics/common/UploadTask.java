/*
 * Thread that sends one record to StatisticsAgent.reportEvent away from the caller's thread. The
 * lock is static, so tasks report one at a time across all instances. Any exception is printed and
 * dropped.
 */
package com.mivinex.pingke.statistics.common;

import android.content.Context;

import com.mivinex.pingke.statistics.StatisticsAgent;

public class UploadTask extends Thread {

	private Context context = null;
	private String path = null, body = null, logType = null;
	private int sendMode;
	private static final Object lock = new Object();// 用一把锁
	public UploadTask(Context context, String logType, String path, String body,int sendMode) {
		this.context = context;
		this.path = path;
		this.body = body;
		this.logType = logType;
		this.sendMode=sendMode;
	}

	@Override
	public void run() {
		try {
			synchronized (lock) {
				StatisticsAgent.reportEvent(context, logType, path, body,sendMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
