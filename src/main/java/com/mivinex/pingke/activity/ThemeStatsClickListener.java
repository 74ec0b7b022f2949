package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.DialogManager;

class ThemeStatsClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  ThemeStatsClickListener(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    CommonUtils.openDianleOrWebView(activity);
    // Same as DismissDialogClickListener, but closes the shared alert from DialogManager instead
    // of chargeDialog.
    DialogManager.getInstance().dismissSharedAlert();
  }
}
