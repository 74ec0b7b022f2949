/*
 * Pages a banner of full-size ImageViews, one per advert, laid edge to edge, by scrolling the
 * group itself. setData rebuilds the pages and resets to page 0. A touch becomes either a drag,
 * which ends in a fling or a snap to the nearest page, or a tap, which reports the current advert.
 * snapToScreen is the only place that moves currentScreen and tells the OnScreenChangeListener.
 * The optional timer advances one page each tick while the view is attached.
 */
package com.mivinex.pingke.appwidget.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.prirara.call.R;
import com.mivinex.pingke.common.image.ImageLoader;
import com.mivinex.pingke.model.vo.Advertise;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad banner: one page per advert image, side by side. A swipe moves to the next or previous page,
 * a tap reports the shown advert, and with the timer on the pages turn on their own every
 * TIMER_DELAY ms, from the last back to the first.
 */
public class CustomAdView extends ViewGroup {

	/** Receives the advert of the page that was tapped. */
	public interface AdClickCallback {
		void onAdClick(Advertise ad);
	}

	/** Receives the page count when the data is set and the page index on each page change. */
	public interface OnScreenChangeListener {
		void onScreenCountChanged(int count);

		void onScreenChanged(int screen);
	}

	private static final long TIMER_DELAY = 5000L;
	/**
	 * Length in ms of every snap animation, whether it follows a fling, a drag release, a tap or a
	 * timer tick.
	 */
	private static final int SNAP_DURATION = 400;

	private final List<Advertise> ads = new ArrayList<Advertise>();
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	/**
	 * Page the banner rests on or is animating to; snapToScreen keeps it clamped to the child
	 * range.
	 */
	private int currentScreen = 0;
	private float downX;
	private float lastMotionX;
	/**
	 * True during a horizontal drag; it makes onInterceptTouchEvent take events from the images
	 * and holds back timer turns.
	 */
	private boolean dragging = false;
	private boolean timerEnabled = false;
	private AdClickCallback clickCallback;
	private OnScreenChangeListener screenListener;
	private final Handler timerHandler = new Handler();
	private final Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// The modulo wraps around: with 3 ads the pages go 0, 1, 2, 0.
			if (ads.size() > 1 && !dragging) {
				snapToScreen((currentScreen + 1) % ads.size());
			}
			// It re-posts only while the timer is on, so turning it off ends the loop.
			if (timerEnabled) {
				timerHandler.postDelayed(this, TIMER_DELAY);
			}
		}
	};

	public CustomAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// The slop separates a tap from a drag; the fling velocity decides whether a release moves
		// a whole page.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setData(List<Advertise> data) {
		ads.clear();
		// Old pages go first, so child index i always matches ads.get(i).
		removeAllViews();
		if (data != null) {
			ads.addAll(data);
		}
		for (Advertise ad : ads) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Placeholder shown until ImageLoader delivers the advert picture.
			image.setImageResource(R.drawable.bcg_no_pic);
			addView(image);
			ImageLoader.getInstance().displayImage(ad.aImgUrl, image, 1);
		}
		currentScreen = 0;
		// Stops a running snap so computeScroll cannot undo the reset to 0.
		scroller.forceFinished(true);
		scrollTo(0, 0);
		if (screenListener != null) {
			screenListener.onScreenCountChanged(ads.size());
			screenListener.onScreenChanged(0);
		}
	}

	public void setEnabledTimer(boolean enabled) {
		timerEnabled = enabled;
		// Removing first means repeated calls never queue a second runnable.
		timerHandler.removeCallbacks(timerRunnable);
		if (enabled) {
			timerHandler.postDelayed(timerRunnable, TIMER_DELAY);
		}
	}

	public void setOnItemClickListener(AdClickCallback callback) {
		this.clickCallback = callback;
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.screenListener = listener;
		// A listener set late still learns the current count and page at once.
		if (listener != null) {
			listener.onScreenCountChanged(ads.size());
			listener.onScreenChanged(currentScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i * width to (i + 1) * width; in a 720 px view page 2 covers 1440 to
			// 2160.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		if (changed && scroller.isFinished()) {
			// After a size change the scroll is realigned to the current page, unless a snap is
			// still animating.
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			lastMotionX = downX;
			// A down during a running snap starts a drag at once, so the image underneath gets no
			// tap.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				// Catching a moving banner stops it where it is.
				scroller.abortAnimation();
			}
			downX = x;
			lastMotionX = x;
			dragging = false;
			// The banner keeps horizontal moves from the paging parent (the tab pager).
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int delta = (int) (lastMotionX - x);
				// The scroll is clamped to 0 to (n - 1) * width; 3 pages of 720 px allow at most
				// 1440.
				int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				int target = Math.max(0, Math.min(maxScroll, getScrollX() + delta));
				scrollTo(target, 0);
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				// Velocity is in px/s; a positive value is a swipe to the right, which goes back
				// one page.
				if (velocityX > minFlingVelocity && currentScreen > 0) {
					snapToScreen(currentScreen - 1);
				} else if (velocityX < -minFlingVelocity && currentScreen < getChildCount() - 1) {
					snapToScreen(currentScreen + 1);
				} else {
					// A slow release goes to the nearest page: scrollX 1000 in a 720 px view gives
					// (1000 + 360) / 720 = 1.
					snapToScreen(getWidth() > 0 ? (getScrollX() + getWidth() / 2) / getWidth() : 0);
				}
			} else {
				// A tap first realigns the page, which matters if the down stopped a snap midway,
				// then reports that page's advert; the size check covers an empty banner.
				snapToScreen(currentScreen);
				if (clickCallback != null && currentScreen < ads.size()) {
					clickCallback.onAdClick(ads.get(currentScreen));
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToScreen(currentScreen);
			endTouch();
			break;
		default:
			break;
		}
		return true;
	}

	private void endTouch() {
		dragging = false;
		if (velocityTracker != null) {
			// The tracker is recycled after each gesture and obtained again on the next event.
			velocityTracker.recycle();
			velocityTracker = null;
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
	}

	private void snapToScreen(int screen) {
		int last = Math.max(0, getChildCount() - 1);
		screen = Math.max(0, Math.min(screen, last));
		// The snap animates from the current scroll, so a half-dragged page finishes its move
		// instead of jumping.
		int dx = screen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		boolean changed = screen != currentScreen;
		currentScreen = screen;
		if (changed && screenListener != null) {
			screenListener.onScreenChanged(screen);
		}
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (timerEnabled) {
			timerHandler.removeCallbacks(timerRunnable);
			// onDetachedFromWindow removed the pending tick, so it is posted again here.
			timerHandler.postDelayed(timerRunnable, TIMER_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		timerHandler.removeCallbacks(timerRunnable);
		super.onDetachedFromWindow();
	}
}
