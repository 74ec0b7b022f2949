package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;

class BindPhoneRunnable implements Runnable {

  final WebViewActivity activity;

  BindPhoneRunnable(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {

    String phone = activity.phoneEdit.getText().toString();
    String authCode = activity.authCodeEdit.getText().toString();
    try {
      int result = HttpManager.getInstance().bindPhone(phone, activity, authCode);
      // Result 0 posts message 1 and 20001 (invalid code) posts message 2. Any other result posts
      // nothing, while exceptions post message 0 (bind failed).
      if (result == 0) {
        Logger.log("WebView", "bound phone success");
        activity.uiHandler.sendEmptyMessage(1);
      } else if (result == 20001) {
        activity.uiHandler.sendEmptyMessage(2);
      }

    } catch (Exception e) {
      e.printStackTrace();
      activity.uiHandler.sendEmptyMessage(0);
    }
  }

}
