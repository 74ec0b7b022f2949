/*
 * Closes the web view activity. When its type is 1 it first sets result 1000 if loaded was set,
 * else 1001.
 */
package com.mivinex.pingke.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

  final WebViewActivity activity;

  FinishClickListener(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if (activity.type == 1) {
      // 设置结果
      if (activity.loaded) {
        activity.setResult(1000);
      } else {
        activity.setResult(1001);
      }
    }
    activity.finish();
  }
}
