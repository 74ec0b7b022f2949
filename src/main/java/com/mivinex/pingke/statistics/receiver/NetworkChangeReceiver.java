/*
 * Answers each broadcast by handing a NetworkChangeTask to the shared cached pool, and uses the
 * static receiving flag to drop broadcasts that arrive while a task is still pending; the task
 * clears that flag when it finishes.
 */
package com.mivinex.pingke.statistics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinex.pingke.common.util.ThreadPoolManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * monitor network state change , and start service when network is availiable.
 * 
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    static AtomicBoolean receiving = new AtomicBoolean(false);
    Context appContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context.getApplicationContext();
        // 属于重复的广播
        if (!receiving.get()) {
            receiving.set(true);
            NetworkChangeTask task = new NetworkChangeTask(this);
            ThreadPoolManager.getInstance().executeCached(task);
        }
    }

}
