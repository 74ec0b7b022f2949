/*
 * Registers the user through HttpManager.init. A positive mid goes on to activity.loadData, while
 * a mid of 0 or less, or any exception, posts message 2 with 0L.
 */
package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;

class LuncherRegisterRunnable implements Runnable {

  final LuncherActivity activity;

  LuncherRegisterRunnable(LuncherActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    // 用户注册
    Logger.d(LuncherActivity.TAG, "start--register");
    try {
      long mid = HttpManager.getInstance().init();
      if (mid > 0) {
        activity.loadData();
      } else {
        activity.sendToHandler(2, 0L);
      }
    } catch (Exception e) {
      e.printStackTrace();
      activity.sendToHandler(2, 0L);
    }
  }
}
