/*
 * Body of the background load. It asks the fragment for index 1, appends each returned style to
 * the shared styleList, and sends message 1.
 */
package com.mivinex.pingke.appwidget.fragment.base;

import com.mivinex.pingke.model.vo.StyleDetail;

import java.util.List;

class LoadStylesRunnable implements Runnable {
    final BaseListFragment owner;

    LoadStylesRunnable(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        List<StyleDetail> styles = owner.loadStyles(1);
        // A null result skips the loop. Message 1 is still sent, so the progress bar hides even
        // when nothing loaded.
        for (int i = 0; (styles != null) && (styles.size() > i); i++) {
            owner.styleList.add(styles.get(i));
        }
        owner.handler.sendEmptyMessage(1);
    }
}
