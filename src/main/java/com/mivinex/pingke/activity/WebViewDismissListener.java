/*
 * Stops the web view activity's countdown whenever the dialog this listener is attached to is
 * dismissed.
 */
package com.mivinex.pingke.activity;

import android.content.DialogInterface;

class WebViewDismissListener implements DialogInterface.OnDismissListener {

  final WebViewActivity activity;

  WebViewDismissListener(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    activity.stopCountdown();
  }
}
