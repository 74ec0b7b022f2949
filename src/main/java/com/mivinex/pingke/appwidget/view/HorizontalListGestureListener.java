/*
 * Adapts gesture callbacks to the list. Presses and flings go to the list's own handlers, and
 * scroll distance adds up into its next offset. A confirmed single tap is hit-tested against the
 * visible children to fire the item click and selection callbacks.
 */
package com.mivinex.pingke.appwidget.view;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * <p>
 * A {@link GestureDetector.SimpleOnGestureListener} used to capture selection
 * and scroll gestures.
 * </p>
 * 
 * @see GestureDetector.SimpleOnGestureListener
 */
class HorizontalListGestureListener extends GestureDetector.SimpleOnGestureListener {

    final HorizontalListView list;

    HorizontalListGestureListener(final HorizontalListView list) {
        this.list = list;
    }

    @Override
    public boolean onDown(final MotionEvent event) {
        return this.list.onDown(event);
    }

    @Override
    public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
        return this.list.onFling(event1, event2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(final MotionEvent event1, final MotionEvent event2, final float distanceX, final float distanceY) {
        synchronized (this.list) {
            // Synchronized on the list, the same lock the data observer takes. The float distance
            // is truncated toward zero, so a 2.7 px step adds 2 and the fraction is lost.
            this.list.nextX += (int)distanceX;
        }
        this.list.requestLayout();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event) {
        final Rect viewRect = new Rect();
        for (int i = 0; i < this.list.getChildCount(); i++) {
            View child = this.list.getChildAt(i);
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getTop();
            int bottom = child.getBottom();
            viewRect.set(left, top, right, bottom);
            // The tap point and child bounds are both in the list's own coordinates. The adapter
            // position is leftViewIndex + 1 + i, so with leftViewIndex at 4 the third child (i =
            // 2) reports position 7.
            if (viewRect.contains((int)event.getX(), (int)event.getY())) {
                if (this.list.onItemClicked != null) {
                	this.list.onItemClicked.onItemClick(this.list, child, this.list.leftViewIndex + 1 + i, this.list.adapter.getItemId(this.list.leftViewIndex + 1 + i));
                }
                if (this.list.onItemSelected != null) {
                	this.list.onItemSelected.onItemSelected(this.list, child, this.list.leftViewIndex + 1 + i,this.list.adapter.getItemId(this.list.leftViewIndex + 1 + i));
                }
                return true;
            }
        }
        // Reports the tap as consumed even when no child contains it.
        return true;
    }

}
