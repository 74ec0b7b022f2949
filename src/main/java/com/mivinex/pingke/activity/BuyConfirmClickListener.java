/*
 * Runs the same steps as the plain buy click: report the flow event, check the network, then start
 * guideRunnable on a new thread. After that it dismisses the shared alert from DialogManager.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.DialogManager;
import com.mivinex.pingke.statistics.StatisticsAgent;

class BuyConfirmClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  BuyConfirmClickListener(ThemeDetailActivity activity) {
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
      // Because of this early return, with no network the shared alert stays on screen while
      // message 8 is handled.
      return;
    }

    new Thread(activity.guideRunnable).start();
    // 销毁对话框
    DialogManager.getInstance().dismissSharedAlert();
  }
}
