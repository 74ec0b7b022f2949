/*
 * Click handler for the theme detail screen. Its only action is to ask the DialogManager singleton
 * to dismiss its shared alert, so a click never touches the activity it holds.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.DialogManager;

/**
 * Behaves the same as DismissCharmAlertClickListener: it only closes the shared alert.
 */
class DismissApplyAlertClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  DismissApplyAlertClickListener(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    DialogManager.getInstance().dismissSharedAlert();
  }
}
