/*
 * Routes CustomTitle scroll callbacks to the list fragment. onScrolled calls onLeftClick and
 * onScrollStopped calls onRightClick, each with the location as the button value. With the base
 * implementations, only onScrollStopped(0) has an effect, which is to finish the activity.
 */
package com.mivinex.pingke.appwidget.fragment.base;

import com.mivinex.pingke.appwidget.view.HorizontalScrollListener;

class BaseTitleListener implements HorizontalScrollListener {
    final BaseListFragment owner;

    BaseTitleListener(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(int location) {
        owner.onLeftClick(location);
    }

    @Override
    public void onScrollStopped(int location) {
        owner.onRightClick(location);
    }
}
