/*
 * Application subclass that wires the call-reward pieces together when the process starts.
 * onCreate keeps the application context in a static for getAppContext, then builds the stats
 * helper and the call listener, and only after that registers the listener with the call plugin.
 * The listener and both reward tasks reach statsManager and application through this object.
 */
package com.mivinex.pingke;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.plugin.call.CallPlugin;

public class PingKeApp extends Application {

    private static Context appContext = null;
    public static long lastCallTime = 0;
    //电话状态监听器
    private CallPlugin.IPhoneStateListener phoneStateListener = null;

	PersonTableHelper statsManager = null;
	Context application = null;

    private boolean debugMode = false;

	/**
	 * These single shared instances are resubmitted by CallStateListener each time a call ends.
	 */
	Runnable pendingRewardTask = new PendingRewardTask(this);

	Runnable countRewardTask = new CountRewardTask(this);

    public static Context getAppContext() {
        return appContext;
    }

	private void initServices() {
		this.statsManager = new PersonTableHelper(this.application);
        phoneStateListener = new CallStateListener(this);
    }

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
        appContext = getApplicationContext();

		if (debugMode) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}

		// This must come before initServices, which hands application to the stats helper;
		// otherwise the helper would get null.
		this.application = this;
		this.initServices();
		CallPlugin callPlugin = CallPlugin.getInstance(this);
		callPlugin.setDebugMode(Logger.debug, false);
		callPlugin.initPlugin();
        callPlugin.setPhoneStateListener(phoneStateListener);
	}
}
