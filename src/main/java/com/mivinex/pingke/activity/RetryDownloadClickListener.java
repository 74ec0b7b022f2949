/*
 * On a click, stops the activity's countdown first and then runs retryRunnable on a new thread.
 */
package com.mivinex.pingke.activity;

import android.view.View;

class RetryDownloadClickListener implements android.view.View.OnClickListener {

  final WebViewActivity activity;

  RetryDownloadClickListener(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // 停止倒计时
    activity.stopCountdown();
    new Thread(activity.retryRunnable).start();
  }
}
