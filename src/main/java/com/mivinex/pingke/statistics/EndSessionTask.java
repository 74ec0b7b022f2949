/*
 * Runnable for the statistics worker that closes the current page record through
 * StatisticsAgent.endSession.
 */
package com.mivinex.pingke.statistics;

import android.content.Context;

class EndSessionTask implements Runnable {
    EndSessionTask(Context context) {
        this.context = context;
    }

    private final Context context;

    public void run() {
        StatisticsAgent.endSession(context);
    }
}
