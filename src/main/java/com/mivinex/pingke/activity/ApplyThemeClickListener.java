/*
 * Applies the activity's current styleDetail as the theme on a click, flags the main tabs page for
 * a refresh, then posts message 5 to the activity's handler.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.appwidget.fragment.MainTabsPage;

class ApplyThemeClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  ApplyThemeClickListener(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.applyTheme(activity.styleDetail);
    MainTabsPage.pendingRefresh = true;
    activity.handler.sendEmptyMessage(5);
  }
}
