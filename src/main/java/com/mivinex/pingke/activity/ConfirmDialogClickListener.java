/*
 * Handles the confirm button of confirmBuyDialog. It reports the buy click for a loaded style,
 * checks the network, starts guideRunnable on a new thread and closes the dialog.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.statistics.StatisticsAgent;

/**
 * Mirrors BuyConfirmClickListener, but dismisses confirmBuyDialog instead of the shared alert.
 */
class ConfirmDialogClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  ConfirmDialogClickListener(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    // 统计购买按钮的点击
    if (activity.styleDetail != null) {
      StatisticsAgent.reportFlow(activity, "theme_buy_btn_click_detail2",
          activity.styleDetail.serverId, null);
    }

    // 1.判断网络是否正常
    boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(activity);
    if (!isNetworkAvailable) {
      // 没网
      activity.handler.sendEmptyMessage(8);
      // With no network it returns before the dismiss call, so confirmBuyDialog stays open while
      // message 8 is handled.
      return;
    }

    // The thread is started before the dialog is dismissed, so the dismiss call does not wait on
    // the purchase.
    new Thread(activity.guideRunnable).start();
    // 销毁对话框
    activity.confirmBuyDialog.dismiss();
  }
}
