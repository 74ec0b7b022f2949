/*
 * Per-row click handler for the style list. It keeps the adapter position passed at construction,
 * so each bind must create a new listener, or a reused row would report its old index.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.view.View;

/**
 * Button of a limited-free row: the charisma buy runs through onBuyClick like the other buy
 * buttons, with the row index captured at bind time.
 */
class LimitedFreeClickListener implements View.OnClickListener {
    final StyleListFragment fragment;
    private final int position;

    LimitedFreeClickListener(StyleListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        fragment.onBuyClick(position);
    }
}
