/*
 * Reads the phone number from phoneEdit and asks HttpManager.genSmsCode to send a code to it; this
 * runs as a plain Runnable, off the click handler.
 */
package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;

class AutoNumberRunnable implements Runnable {

  final WebViewActivity activity;

  AutoNumberRunnable(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {

    String phone = activity.phoneEdit.getText().toString();
    try {
      int result = HttpManager.getInstance().genSmsCode(phone);
      // Only result 0 is logged. Other results and exceptions post nothing back to the activity.
      if (result == 0) {
        Logger.log("WebView", "get auto number success");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
