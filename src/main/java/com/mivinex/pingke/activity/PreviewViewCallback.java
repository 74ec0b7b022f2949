/*
 * When the call plugin hands over the preview view, this makes it the preview activity's content
 * and dismisses the progress dialog.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.DialogManager;
import com.mivinex.plugin.call.CallPlugin;

class PreviewViewCallback implements CallPlugin.PreviewCallback {

  final ThemePreviewActivity activity;

  PreviewViewCallback(ThemePreviewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onViewReady(View contentView) {
    activity.setContentView(contentView);
    DialogManager.getInstance().dismissProgress();
  }
}
