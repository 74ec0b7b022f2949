package com.mivinex.pingke.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prirara.call.R;
import com.mivinex.pingke.common.log.Logger;

/**
 * Shows JavaScript alerts as native dialogs titled with the remind string.
 */
class JsAlertChromeClient extends WebChromeClient {

  final WebViewActivity activity;

  JsAlertChromeClient(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
    Logger.log("WebView", "onJsAlert, url : " + url + ", message : " + message);
    new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.remind))
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result))
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Back closes the alert as well; cancelling releases the page's blocked alert call.
            result.cancel();
          }
        })
        .create()
        .show();
    // Returning true tells the WebView that the alert is handled here; the page waits until the
    // JsResult is confirmed or cancelled.
    return true;
  }

}
