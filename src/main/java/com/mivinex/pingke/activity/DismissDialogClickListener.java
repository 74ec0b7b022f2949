/*
 * On a click, calls CommonUtils.openDianleOrWebView with this activity and then dismisses the
 * activity's chargeDialog.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.CommonUtils;

class DismissDialogClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  DismissDialogClickListener(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    CommonUtils.openDianleOrWebView(activity);
    activity.chargeDialog.dismiss();
  }
}
