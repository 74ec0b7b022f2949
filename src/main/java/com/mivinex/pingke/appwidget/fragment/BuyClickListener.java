/*
 * Handles a tap on a list item's buy button. It first reports a click event for the item at the
 * captured position, then checks the network. When offline it sends message 7 to the fragment's
 * handler and stops; otherwise it runs a new BuyTask for that position on the shared cached thread
 * pool.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.view.View;

import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.ThreadPoolManager;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.pingke.statistics.StatisticsAgent;

class BuyClickListener implements View.OnClickListener {
    private final int position;
    final StyleListFragment fragment;

    BuyClickListener(StyleListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            // The report sits inside the try, so a stale position or a failing report is only
            // printed and the network check and purchase below still run.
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
        StyleListFragment.BuyTask task = fragment.new BuyTask(position);
        // BuyTask is an inner class of the fragment, so it is built through this fragment instance
        // and can reach that fragment's state.
        ThreadPoolManager.getInstance().executeCached(task);
    }
}
