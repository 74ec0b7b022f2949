package com.mivinex.pingke.statistics;

import android.content.Context;

class MonitorStartTask implements Runnable {
    MonitorStartTask(Context context) {
        this.context = context;
    }

    private final Context context;

    public void run() {
        StatisticsAgent.startSession(context);
    }
}
