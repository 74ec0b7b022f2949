/*
 * Runnable for the statistics worker that opens a page record through StatisticsAgent.startSession
 * for the given context.
 */
package com.mivinex.pingke.statistics;

import android.content.Context;

class StartSessionTask implements Runnable {
    StartSessionTask(Context context) {
        this.context = context;
    }

    private final Context context;

    public void run() {
        StatisticsAgent.startSession(context);
    }
}
