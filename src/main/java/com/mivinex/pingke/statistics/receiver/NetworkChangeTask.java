package com.mivinex.pingke.statistics.receiver;

import android.content.Intent;

import com.mivinex.pingke.service.DownloadTaskService;
import com.mivinex.pingke.service.NotificationService;
import com.mivinex.pingke.statistics.common.DeviceInfo;

class NetworkChangeTask implements Runnable {
    final NetworkChangeReceiver receiver;

    NetworkChangeTask(NetworkChangeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Waits 800 ms for the network state to settle before checking it; an interrupt only cuts
        // the wait short.
        try {
            // 等待 改变网络状态-休眠时间
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Services start only with a network, but the flag below is cleared either way, also when
        // the system refuses a start.
        try {
            if (DeviceInfo.isNetworkAvailable(receiver.appContext)) {
                receiver.appContext.startService(new Intent(receiver.appContext, DownloadTaskService.class));

                receiver.appContext.startService(new Intent(receiver.appContext,
                        NotificationService.class));
            }
        } finally {
            // 任务完成
            NetworkChangeReceiver.receiving.set(false);
        }
    }
}
