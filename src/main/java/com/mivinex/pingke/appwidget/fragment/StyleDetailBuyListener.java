/*
 * Applies the StyleDetail bound at construction when clicked. It passes the fragment explicitly to
 * the static StyleListFragment.applyStyle.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.view.View;

import com.mivinex.pingke.model.vo.StyleDetail;

class StyleDetailBuyListener implements View.OnClickListener {
    private final StyleDetail detail;
    final StyleListFragment fragment;

    StyleDetailBuyListener(StyleListFragment fragment, StyleDetail detail) {
        this.fragment = fragment;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // The detail is fixed at creation, so a reused row view must get a new listener to apply a
        // different style.
        StyleListFragment.applyStyle(fragment, detail);
    }
}
