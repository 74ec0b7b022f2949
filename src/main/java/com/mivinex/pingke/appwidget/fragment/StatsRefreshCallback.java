/*
 * Passes the statistics helper's finish event on to the page's handler, which then runs the
 * reminder check.
 */
package com.mivinex.pingke.appwidget.fragment;

import com.mivinex.pingke.statistics.StatisticsHelper;

/**
 * 刷新数据的回调方法
 */
class StatsRefreshCallback implements StatisticsHelper.OnFinishListener {
    final MainTabsPage page;

    StatsRefreshCallback(MainTabsPage page) {
        this.page = page;
    }

    @Override
    public void onFinished() {
        // Code 1 is the only message code that MainTabsHandler acts on.
        page.handler.sendEmptyMessage(1);
    }
}
