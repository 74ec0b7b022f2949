/*
 * Runnable posted to the statistics worker that records one unlabelled event through
 * StatisticsAgent.countEvent, passing on the application context of the given context.
 */
package com.mivinex.pingke.statistics;

import android.content.Context;

class CountEventTask implements Runnable {
    CountEventTask(Context context, String event) {
        this.context = context;
        this.event = event;
    }

    private final Context context;
    private final String event;

    public void run() {
        StatisticsAgent.countEvent(context.getApplicationContext(), event);
    }
}
