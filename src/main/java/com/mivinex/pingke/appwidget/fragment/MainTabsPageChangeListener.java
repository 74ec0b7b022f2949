/*
 * Passes tab swipes on to MainTabsPage. Each selected page becomes the selected tab, and if a
 * refresh is pending, the newly shown fragment's onResume is called so it reloads its list.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

/**
 * tab切换的事件
 */
class MainTabsPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainTabsPage page;

    MainTabsPageChangeListener(MainTabsPage page) {
        this.page = page;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //do nothing
    }

    @Override
    public void onPageSelected(int position) {
        //如果切换, 立即进行相应的数据加载
        page.selectTab(position);

        if (MainTabsPage.pendingRefresh) {
            Fragment f = page.getFragment(position);
            if (f != null) {
                f.onResume();
            }

            // The flag is cleared after the first selection. Only one tab reloads here for each
            // pending refresh, even when its fragment was null.
            MainTabsPage.pendingRefresh = false;
        }
    }
}
