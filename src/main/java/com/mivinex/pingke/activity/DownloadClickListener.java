/*
 * Checks the network on a click. With no connection it posts message 8 and returns; otherwise it
 * starts guideRunnable on a new thread and dismisses DialogManager's shared alert.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.DialogManager;

class DownloadClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  DownloadClickListener(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(activity);

    if (!isNetworkAvailable) {
      activity.handler.sendEmptyMessage(8);
      return;
    }

    // Running guideRunnable on its own thread lets the click handler return at once.
    new Thread(activity.guideRunnable).start();

    // 销毁对话框
    DialogManager.getInstance().dismissSharedAlert();
  }
}
