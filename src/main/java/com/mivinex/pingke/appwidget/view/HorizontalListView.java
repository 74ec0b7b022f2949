/*
 * Each layout pass turns the pending scroll into a pixel shift dx = currentX - nextX. It detaches
 * the items that the shift pushes fully off either edge, asks the adapter for items to fill the
 * gaps, and lays the children out from displayOffset. A fling runs a Scroller that layout polls,
 * and while it runs each pass posts the next one. The data observer only sets a flag; the next
 * layout rebuilds every child at the old offset. maxX becomes known once the last adapter item is
 * laid out.
 */
package com.mivinex.pingke.appwidget.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its adapter's item views out side by side and scrolls them horizontally.
 * Only the visible items are attached; views scrolled out are kept and handed back to the adapter
 * as convertView. leftViewIndex is the adapter position just left of the first attached child,
 * rightViewIndex the position just right of the last one. nextX is the wanted scroll offset,
 * moved by the gesture listener and the fling scroller and applied on the next layout pass.
 * Fields shared with the gesture listener and the data observer are changed under this list's
 * monitor.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	ListAdapter adapter;
	/**
	 * Starts at -1 because no item lies left of position 0.
	 */
	int leftViewIndex = -1;
	private int rightViewIndex = 0;
	private int currentX;
	int nextX;
	/**
	 * Until the last item is measured, scrolling right has no bound.
	 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * Left coordinate of the first attached child in this view; it is zero or negative.
	 */
	private int displayOffset = 0;
	private Scroller scroller;
	private GestureDetector gesture;
	/**
	 * Detached item views waiting to be reused; any of them may be handed to any position.
	 */
	private final Queue<View> removedViews = new LinkedList<View>();
	OnItemSelectedListener onItemSelected;
	OnItemClickListener onItemClicked;
	boolean dataChanged = false;
	private final DataSetObserver dataObserver = new HorizontalListDataObserver(this);

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private synchronized void initView() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller = new Scroller(getContext());
		gesture = new GestureDetector(getContext(), new HorizontalListGestureListener(this));
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelected = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClicked = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// Drops all children and the reuse queue, so views from the old adapter are never passed
		// to the new one.
		reset();
	}

	synchronized void reset() {
		initView();
		removeAllViewsInLayout();
		removedViews.clear();
		requestLayout();
	}

	/**
	 * Scrolls so that the item at the position starts at the left edge, taking the width of the
	 * first attached child as the width of every item.
	 */
	@Override
	public void setSelection(int position) {
		View first = getChildAt(0);
		if (first != null) {
			// With 100 px items, position 3 scrolls to x = 300.
			scrollTo(position * first.getWidth());
		}
	}

	public synchronized void scrollTo(int x) {
		// The scroll starts from nextX, the target already asked for, so quick successive calls
		// chain from each other's end point.
		scroller.startScroll(nextX, 0, x - nextX, 0);
		requestLayout();
	}

	private void addAndMeasureChild(final View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Adds the child without a new layout request, since this runs inside onLayout.
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// Keeps the scroll position across the rebuild, so the list does not jump back to the
			// start.
			int oldCurrentX = currentX;
			initView();
			removeAllViewsInLayout();
			nextX = oldCurrentX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// nextX is clamped to 0..maxX; a clamp also stops the fling so it does not keep pushing
		// against the edge.
		if (nextX < 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX > maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		// Scrolling from 0 to 150 gives dx = -150, shifting every item 150 px left.
		int dx = currentX - nextX;
		// Removal runs before filling, so the freed views can be reused at the other edge in the
		// same pass.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;
		if (!scroller.isFinished()) {
			// While the scroller runs, each pass posts the next one, which drives the fling
			// animation.
			post(new HorizontalListLayoutRunnable(this));
		}
	}

	private void fillList(final int dx) {
		// With no children both edges start at 0, so filling begins at the left border.
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				// maxX is the content width minus the view width: a last right edge of 900 at
				// currentX 0 in a 480 px view gives 420.
				maxX = Math.max(0, currentX + rightEdge - getWidth());
			}
			rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, removedViews.poll(), this);
			// Inserted at index 0 so the children stay in adapter order.
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			// Once the first child is gone, displayOffset moves on to the next child's left edge.
			displayOffset += child.getMeasuredWidth();
			removedViews.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// A child whose left edge, after the shift, is at or past the right border is off screen.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViews.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			// The shift is applied once, here, after removal and fill have set displayOffset for
			// the new first child.
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				// Children are top-aligned at their measured height, not stretched to the list's
				// height.
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The gesture detector sees every event even when a child handled it, so a drag that
		// starts on an item still scrolls the list.
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}

	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (this) {
			// The velocity is negated because a finger moving right scrolls toward smaller x; the
			// fling is bounded to 0..maxX.
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	boolean onDown(MotionEvent e) {
		// A touch stops a running fling at once.
		scroller.forceFinished(true);
		return true;
	}
}
