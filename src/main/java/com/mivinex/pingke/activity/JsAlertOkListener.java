/*
 * Handles the OK button of the JavaScript alert dialog: it dismisses the dialog, then confirms the
 * JsResult so the page's blocked alert call can return.
 */
package com.mivinex.pingke.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener implements DialogInterface.OnClickListener {

  final JsAlertChromeClient chromeClient;

  private final JsResult result;

  JsAlertOkListener(JsAlertChromeClient chromeClient, JsResult result) {
    this.chromeClient = chromeClient;
    this.result = result;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    result.confirm();
  }
}
