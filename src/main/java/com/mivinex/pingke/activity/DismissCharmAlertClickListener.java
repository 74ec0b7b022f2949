/*
 * Click handler built with the theme detail activity. It hands the click to DialogManager's
 * shared-alert dismissal on the singleton instance.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.DialogManager;

class DismissCharmAlertClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  DismissCharmAlertClickListener(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    // Only closes the shared alert; the clicked view is not used.
    DialogManager.getInstance().dismissSharedAlert();
  }
}
