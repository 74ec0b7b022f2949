/*
 * Registered with StyleListManager by BaseListFragment.onCreate. It adds no methods and only keeps
 * the fragment.
 */
package com.mivinex.pingke.appwidget.fragment.base;

import com.mivinex.pingke.appwidget.fragment.StyleListManager;

class LoadListenerAdapter implements StyleListManager.StyleListLoadListener {
    final BaseListFragment owner;

    LoadListenerAdapter(BaseListFragment owner) {
        this.owner = owner;
    }

}
