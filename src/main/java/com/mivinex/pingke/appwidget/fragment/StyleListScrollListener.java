/*
 * Scroll listener whose two callbacks are both empty, so attaching it to a list changes nothing
 * about scrolling. It only holds the fragment reference it was built with.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.widget.AbsListView;

class StyleListScrollListener implements AbsListView.OnScrollListener {
    final StyleListFragment fragment;

    StyleListScrollListener(StyleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
