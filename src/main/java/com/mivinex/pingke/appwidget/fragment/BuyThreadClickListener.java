/*
 * Behaves like BuyClickListener: it reports the click, then either sends message 7 when offline or
 * starts a BuyTask for the position. The difference is that it runs the task on a fresh thread and
 * then sets MainTabsPage.pendingRefresh.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.view.View;

import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.pingke.statistics.StatisticsAgent;

class BuyThreadClickListener implements View.OnClickListener {
    private final int position;
    final StyleListFragment fragment;

    BuyThreadClickListener(StyleListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            StyleDetail style = (StyleDetail) fragment.adapter.getData().get(position);
            if (style != null)
                StatisticsAgent.reportFlow(fragment.getActivity(), "theme_buy_btn_click_list2", style.serverId, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (!CommonUtils.isNetworkAvailable(fragment.getActivity())) {
            fragment.handler.sendEmptyMessage(7);
            return;
        }
        // Each click starts its own thread. The refresh flag is raised only on this path, never
        // when the network check returned early.
        new Thread(fragment.new BuyTask(position)).start();
        MainTabsPage.pendingRefresh = true;
    }
}
