/*
 * Applies the StyleDetail bound at construction when clicked, through the static
 * StyleListFragment.applyStyle with the fragment passed explicitly.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.view.View;

import com.mivinex.pingke.model.vo.StyleDetail;

class StyleDetailClickListener implements View.OnClickListener {
    private final StyleDetail detail;
    final StyleListFragment fragment;

    StyleDetailClickListener(StyleListFragment fragment, StyleDetail detail) {
        this.fragment = fragment;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // Same call as StyleDetailBuyListener; the two listeners do not differ in what they do.
        StyleListFragment.applyStyle(fragment, detail);
    }
}
