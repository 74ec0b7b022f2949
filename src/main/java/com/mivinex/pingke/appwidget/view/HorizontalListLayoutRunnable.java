package com.mivinex.pingke.appwidget.view;

/**
 * <p>
 * A {@link java.lang.Runnable} used to layout the views.
 * </p>
 * 
 * @see java.lang.Runnable
 */
class HorizontalListLayoutRunnable implements Runnable {

    final HorizontalListView list;

    /**
     * A queued task whose only effect is asking the list for a new layout pass.
     */
    HorizontalListLayoutRunnable(final HorizontalListView list) {
        this.list = list;
    }

    @Override
    public void run() {
        this.list.requestLayout();
    }
    
}
