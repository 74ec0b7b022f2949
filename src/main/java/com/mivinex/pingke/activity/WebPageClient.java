/*
 * Tracks page loads for the web view activity. Each page start clears the progress dialog and
 * records whether the page is the app's own, and pages under AppPaths.apiUrl show a loading dialog
 * until they finish. SSL errors cancel the load. For type 1, a URL containing success marks the
 * activity as loaded, which FinishClickListener turns into result 1000.
 */
package com.mivinex.pingke.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirara.call.R;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.log.Logger;

class WebPageClient extends WebViewClient {

  final WebViewActivity activity;

  WebPageClient(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // 页面加载完毕
    Logger.log("WebView", "onPageFinished, url : " + url);
    // Only apiUrl pages dismiss the dialog here, matching the pages that showed it when they
    // started.
    if (url.startsWith(AppPaths.apiUrl)) {
      activity.dismissProgress();
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    // 页面开始被加载
    Logger.log("WebView", "onPageStarted, url : " + url);
    // Dismissing first clears any dialog left from an earlier page before a new one may be shown.
    activity.dismissProgress();
    // Only the app's own pages may call the page bridge.
    activity.ownPage = WebViewActivity.isOwnPage(url);
    if (url.startsWith(AppPaths.apiUrl)) {
      activity.showProgress(activity.getString(R.string.web_loading_txt), true);
    }

  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    Logger.log("WebView", "onReceivedError, errorCode : " + errorCode + ", description : "
        + description + ", failingUrl : " + failingUrl);
  }

  @Override
  @SuppressLint( "Override")
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // 证书无效时不继续加载
    handler.cancel();
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Logger.log("WebView", "shouldOverrideUrlLoading, url : " + url);
    // A plain substring test: a URL containing success anywhere, in its path or its query, sets
    // loaded.
    if (activity.type == 1 && url.contains("success")) {
      Logger.log("WebView", "shouldOverrideUrlLoading charge success.");
      activity.loaded = true;
    }
    // Returning the superclass result leaves the WebView to load the URL itself.
    return super.shouldOverrideUrlLoading(view, url);
  }

}
