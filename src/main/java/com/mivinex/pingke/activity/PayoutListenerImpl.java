/*
 * Pay result callback for the web view activity, and both outcomes finish it. For type 1, success
 * first returns coin and charm through setResultCoinCharm, while failure sets result 1001.
 */
package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.module.pay.ResultCallback;

class PayoutListenerImpl implements ResultCallback {

  final WebViewActivity activity;

  PayoutListenerImpl(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess() {
    Logger.log("WebView", "WebViewActivity$IPayoutListener->onSuccess");
    if (activity.type == 1) {
      activity.setResultCoinCharm(activity.coin, activity.charm);
    }
    activity.finish();
  }

  @Override
  public void onFailure() {
    Logger.log("WebView", "WebViewActivity$IPayoutListener->onFail.");
    if (activity.type == 1) {
      // This is the same 1001 result that FinishClickListener sets when loaded was never set.
      activity.setResult(1001);
    }
    activity.finish();
  }
}
