/*
 * Click handler for the theme detail screen. It applies the activity's current styleDetail, sets
 * MainTabsPage.pendingRefresh, and only then sends the empty message 5 to the activity's handler.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.appwidget.fragment.MainTabsPage;

/**
 * Does the same as ApplyThemeClickListener: applies the current theme, flags a tab refresh and
 * posts message 5.
 */
class ApplyPermanentThemeClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  ApplyPermanentThemeClickListener(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    activity.applyTheme(activity.styleDetail);
    MainTabsPage.pendingRefresh = true;
    activity.handler.sendEmptyMessage(5);
  }
}
