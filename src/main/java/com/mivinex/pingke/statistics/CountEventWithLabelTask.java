/*
 * Runnable posted to the statistics worker that records an event key together with its label value
 * through StatisticsAgent.countEventWithLabel, handing over the application context of the context
 * it was given.
 */
package com.mivinex.pingke.statistics;

import android.content.Context;

class CountEventWithLabelTask implements Runnable {
    CountEventWithLabelTask(Context context, String key, String value) {
        this.context = context;
        this.key = key;
        this.value = value;
    }

    private final Context context;
    private final String key;
    private final String value;

    public void run() {
        StatisticsAgent.countEventWithLabel(context.getApplicationContext(), key, value);
    }
}
