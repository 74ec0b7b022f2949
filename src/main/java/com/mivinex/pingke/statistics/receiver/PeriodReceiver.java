/*
 * On each broadcast, stores the application context and starts a new thread that runs the single
 * PeriodTask held by this receiver, which then starts the notification service with that stored
 * context.
 */
package com.mivinex.pingke.statistics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivinex.pingke.common.log.Logger;

/**
 * 收到广播时启动通知服务
 */
public class PeriodReceiver extends BroadcastReceiver {
    Context appContext = null;
    private Runnable task = new PeriodTask(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("kestrel", "PeriodReceiver-onReceive, start.");
        appContext = context.getApplicationContext();
        new Thread(task).start();
       
    }
    
}
