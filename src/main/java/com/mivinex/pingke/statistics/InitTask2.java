package com.mivinex.pingke.statistics;

import android.content.Context;

class InitTask2 implements Runnable {
    InitTask2(Context context) {
        this.context = context;
    }

    private final Context context;

    public void run() {
        StatAgent.endSession(context);
    }
}
