/*
 * Passes adapter notifications on to the list. A change sets the pending-data flag under the
 * list's lock, and an invalidation resets the list; in both cases the list then redraws and
 * requests a new layout.
 */
package com.mivinex.pingke.appwidget.view;

import android.database.DataSetObserver;

/**
 * <p>
 * A {@link android.database.DataSetObserver} used to capture adapter data
 * change events.
 * </p>
 * 
 * @see android.database.DataSetObserver
 */
class HorizontalListDataObserver extends DataSetObserver {

    final HorizontalListView list;

    HorizontalListDataObserver(final HorizontalListView list) {
        this.list = list;
    }

    @Override
    public void onChanged() {
        synchronized (this.list) {
            this.list.dataChanged = true;
        }
        this.list.invalidate();
        this.list.requestLayout();
    }

    @Override
    public void onInvalidated() {
        this.list.reset();
        this.list.invalidate();
        this.list.requestLayout();
    }

}
