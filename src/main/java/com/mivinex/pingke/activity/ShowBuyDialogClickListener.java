/*
 * Opens the buy confirmation dialog for the current styleDetail, using the Person given when the
 * listener was built and passing along the activity's freeClickListener.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.appwidget.view.dialog.ConfirmBuyDialog;
import com.mivinex.pingke.model.vo.Person;

class ShowBuyDialogClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  /**
   * Set once in the constructor and passed unchanged to every dialog this listener opens.
   */
  private final Person detail;

  ShowBuyDialogClickListener(ThemeDetailActivity activity, Person detail) {
    this.activity = activity;
    this.detail = detail;
  }

  @Override
  public void onClick(View v) {

    // Every click builds a new ConfirmBuyDialog and replaces confirmBuyDialog, which
    // ConfirmDialogClickListener later dismisses.
    activity.confirmBuyDialog = new ConfirmBuyDialog(activity, 2, activity.styleDetail, detail,
        activity.freeClickListener);
    activity.confirmBuyDialog.show();
  }
}
