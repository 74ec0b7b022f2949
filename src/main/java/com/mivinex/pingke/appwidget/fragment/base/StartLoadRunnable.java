/*
 * Posted by onCreate with a 100 ms delay; on the handler's thread it starts the background load.
 */
package com.mivinex.pingke.appwidget.fragment.base;

class StartLoadRunnable implements Runnable {
    final BaseListFragment owner;

    StartLoadRunnable(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.startLoading();
    }
}
