/*
 * Starts NotificationService from the receiver's stored application context; it reads that field
 * when it runs, so onReceive must have set it before the thread starts.
 */
package com.mivinex.pingke.statistics.receiver;

import android.content.Intent;

import com.mivinex.pingke.service.NotificationService;

class PeriodTask implements Runnable{
   final PeriodReceiver receiver;
   
   PeriodTask(PeriodReceiver receiver){
       this.receiver = receiver;
   }
    @Override
    public void run() {
        Intent serviceIntent = new Intent(receiver.appContext, NotificationService.class);
        receiver.appContext.startService(serviceIntent);
    }
    
}
