/*
 * Page indicator fed by CustomAdView's screen callbacks. It keeps the page count and current page
 * and draws a centred row of dots. A count change asks for a new measure because the width depends
 * on it; a page change only redraws.
 */
package com.mivinex.pingke.appwidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots for CustomAdView: one dot a page, the current page's dot drawn white, the others grey.
 */
public class PageControlView extends View implements CustomAdView.OnScreenChangeListener {

	private int count = 0;
	private int current = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float gap;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Radius 3 dp and gap 8 dp, converted to pixels.
		radius = 3 * density;
		gap = 8 * density;
	}

	@Override
	public void onScreenCountChanged(int count) {
		this.count = count;
		// Falls back to the first dot when the old index no longer exists.
		if (current >= count) {
			current = 0;
		}
		requestLayout();
		invalidate();
	}

	@Override
	public void onScreenChanged(int screen) {
		this.current = screen;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is the dots plus the gaps between them: 3 dots at density 1 give 3 * 6 + 2 * 8
		// = 34 px, before padding.
		int width = (int) Math.ceil(count * 2 * radius + (count > 0 ? (count - 1) * gap : 0))
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * gap;
		// Centres the row horizontally; x starts at the first dot's centre.
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + gap;
		}
	}
}
