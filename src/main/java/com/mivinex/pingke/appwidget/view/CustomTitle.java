package com.mivinex.pingke.appwidget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: a left button, the title text in the middle and a right button. Both buttons start
 * hidden. A click on either button is passed to the listener's onScrollStopped(0), which the list
 * pages take as "close" (My themes shows the left one as its back button).
 */
public class CustomTitle extends RelativeLayout implements View.OnClickListener {

	private TextView titleText;
	private ImageButton leftButton;
	private ImageButton rightButton;
	/**
	 * Receives the button clicks; it is set through setCustomTitleListner.
	 */
	private HorizontalScrollListener titleListener;

	public CustomTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		leftButton = addButton(context, android.R.drawable.ic_menu_revert, ALIGN_PARENT_LEFT);
		// The buttons are added before the title, so the title is drawn above them where they
		// overlap.
		rightButton = addButton(context, android.R.drawable.ic_menu_close_clear_cancel, ALIGN_PARENT_RIGHT);

		titleText = new TextView(context);
		titleText.setGravity(Gravity.CENTER);
		titleText.setSingleLine(true);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title is centred on the whole bar rather than between the buttons, so a long title
		// can run beneath them.
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleText, titleParams);
	}

	/** A hidden borderless button at one end of the bar; its clicks come to this view. */
	private ImageButton addButton(Context context, int icon, int side) {
		ImageButton button = new ImageButton(context);
		button.setImageResource(icon);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setVisibility(View.GONE);
		button.setOnClickListener(this);
		// Full bar height makes the touch target cover the bar vertically.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(side);
		params.addRule(CENTER_VERTICAL);
		addView(button, params);
		return button;
	}

	public void setTitleText(CharSequence text) {
		titleText.setText(text);
	}

	public void setLeftVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}

	public void setRightVisibility(int visibility) {
		rightButton.setVisibility(visibility);
	}

	public void setCustomTitleListner(HorizontalScrollListener listener) {
		this.titleListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks that come before a listener is set are dropped.
		if (titleListener == null) {
			return;
		}
		// Both buttons make the same call, so the listener cannot tell which one was pressed.
		if (v == leftButton) {
			titleListener.onScrollStopped(0);
		} else if (v == rightButton) {
			titleListener.onScrollStopped(0);
		}
	}
}
