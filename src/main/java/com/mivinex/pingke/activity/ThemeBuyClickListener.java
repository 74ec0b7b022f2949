/*
 * Handles the buy button on ThemeDetailActivity. It reports a click flow for the shown theme, then
 * either posts message 8 for the no-network toast or runs guideRunnable on a new thread.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.statistics.StatisticsAgent;

/**
 * 购买按钮的监听器
 */
class ThemeBuyClickListener implements View.OnClickListener {
    final ThemeDetailActivity themeDetailActivity;

    ThemeBuyClickListener(ThemeDetailActivity themeDetailActivity) {
        this.themeDetailActivity = themeDetailActivity;
    }

    @Override
    public void onClick(View v) {
        // The flow is reported only when styleDetail is loaded, but the network check and the
        // purchase start run either way.
        if (themeDetailActivity.styleDetail != null) {
            StatisticsAgent.reportFlow(themeDetailActivity, "theme_buy_btn_click_detail2", themeDetailActivity.styleDetail.serverId, null);
        }
        if (!CommonUtils.isNetworkAvailable(themeDetailActivity)) {
            themeDetailActivity.handler.sendEmptyMessage(8);
        } else {
            new Thread(themeDetailActivity.guideRunnable).start();
        }
    }
}
