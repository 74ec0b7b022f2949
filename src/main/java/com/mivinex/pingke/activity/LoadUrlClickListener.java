/*
 * On a click, fills AppPaths.WapUrls.recordUrl with the stored mid through String.format and loads
 * the resulting URL in the activity's web view.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.util.PreferenceHelper;

class LoadUrlClickListener implements View.OnClickListener {

  final WebViewActivity activity;

  LoadUrlClickListener(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    String accessUrl = String.format(AppPaths.WapUrls.recordUrl,
        PreferenceHelper.getMid(activity));
    activity.webView.loadUrl(accessUrl);
  }

}
