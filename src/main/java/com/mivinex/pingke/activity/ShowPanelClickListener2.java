package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.DialogManager;

/**
 * Behaves the same as ShowPanelClickListener: it only closes the shared alert.
 */
class ShowPanelClickListener2 implements View.OnClickListener {

  final ThemeDetailActivity activity;

  ShowPanelClickListener2(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    DialogManager.getInstance().dismissSharedAlert();
  }
}
