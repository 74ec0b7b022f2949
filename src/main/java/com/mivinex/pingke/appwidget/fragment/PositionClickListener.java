/*
 * Forwards a click to the fragment's onBuyClick with the row position fixed when the listener was
 * created.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.view.View;

class PositionClickListener implements View.OnClickListener {
    final StyleListFragment fragment;
    private final int position;

    PositionClickListener(StyleListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        fragment.onBuyClick(position);
    }
}
