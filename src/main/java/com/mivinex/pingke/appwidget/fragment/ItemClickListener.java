/*
 * Click handler for a row's priced button that calls the owning fragment's onBuyClick with the
 * list position captured when the row was bound.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final StyleListFragment outer;
    private final int position;

    ItemClickListener(StyleListFragment fragment, int position) {
        outer = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        outer.onBuyClick(position);
    }
}
