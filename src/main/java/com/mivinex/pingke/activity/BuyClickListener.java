/*
 * On a click, reports a buy-button flow event when a style is loaded. If the network is up, it
 * starts guideRunnable on a new thread; otherwise it posts message 8 to the handler.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.statistics.StatisticsAgent;

class BuyClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  BuyClickListener(ThemeDetailActivity activity) {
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
      // Returning here keeps guideRunnable from starting while there is no network.
      return;
    }

    new Thread(activity.guideRunnable).start();
  }
}
