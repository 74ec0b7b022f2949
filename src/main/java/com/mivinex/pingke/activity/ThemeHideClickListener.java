/*
 * Hides the given RelativeLayout with GONE when the view this listener is attached to is clicked,
 * so the layout stops taking up space.
 */
package com.mivinex.pingke.activity;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 点击后隐藏指定布局的监听器
 */
class ThemeHideClickListener implements View.OnClickListener {
    final ThemeDetailActivity themeDetailActivity;
    private final RelativeLayout relativeLayout;

    ThemeHideClickListener(ThemeDetailActivity themeDetailActivity, RelativeLayout relativeLayout) {
        this.themeDetailActivity = themeDetailActivity;
        this.relativeLayout = relativeLayout;
    }

    @Override
    public void onClick(View v) {
        // Later clicks set GONE again, which changes nothing.
        relativeLayout.setVisibility(View.GONE);
    }
}
