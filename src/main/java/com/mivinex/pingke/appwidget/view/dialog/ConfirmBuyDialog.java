/*
 * Asks the user to confirm a purchase in one of two modes. In mode 1, CharismaHandler takes over
 * the tips text and the confirm label and counts down, calling the confirm listener itself when
 * the count reaches 0. In any other mode, the tips line shows the title, a coin icon and the
 * coloured price. countdown is shared with that handler; confirming or dismissing sets it to -1,
 * so a pending tick stops without calling the listener.
 */
package com.mivinex.pingke.appwidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.call.R;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.model.vo.StyleDetail;

public class ConfirmBuyDialog extends Dialog implements
		DialogInterface.OnDismissListener, View.OnClickListener {

	/**
	 * Package-private so CharismaHandler can read and write these while the countdown runs.
	 */
	Context context;
	StyleDetail style;
	Person profile;
	TextView tipsView;
	Button confirmButton, cancelButton;
	View.OnClickListener onConfirmListener;
	/**
	 * 当前的模式<br>
	 * mode = 1 时，模式为：魅力值提示界面，可倒计时<br>
	 * 其他值时，模式为：确认购买界面
	 */
	private int mode;
	private final int charismaMode = 1;
	/**
	 * 倒计时的剩余时间
	 */
	int countdown = 8;

	public ConfirmBuyDialog(Context context, int mode, StyleDetail style,
			Person profile, View.OnClickListener onConfirmListener) {
		super(context, R.style.CustDialog);
		this.context = context;
		this.mode = mode;
		this.style = style;
		this.profile = profile;
		this.onConfirmListener = onConfirmListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.confirm:
			onConfirmListener.onClick(null);
			countdown = -1;
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm_buy);
		tipsView = (TextView) findViewById(R.id.dialog_tips);
		ImageView iconView = (ImageView) findViewById(R.id.dialog_tips_icon);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);

		// Only the first tick is sent here; the handler reschedules itself each second.
		if (mode == charismaMode)
			countdownHandler.sendEmptyMessage(1);
		else {
			SpannableStringBuilder tipsBuilder = new SpannableStringBuilder(
					this.style.title+context.getString(R.string.theme_need));
			// The single space exists only to carry the ImageSpan, which draws the coin icon in
			// its place, aligned to the baseline.
			SpannableStringBuilder iconBuilder = new SpannableStringBuilder(
					" ");
			iconBuilder.setSpan(
					new ImageSpan(context, R.drawable.icon_gold,
							DynamicDrawableSpan.ALIGN_BASELINE),
					iconBuilder.length() - 1, iconBuilder.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			SpannableStringBuilder priceBuilder = new SpannableStringBuilder(
					style.price+context.getString(R.string.coin));
			priceBuilder.setSpan(new ForegroundColorSpan(Color
					.parseColor("#db4d1a")), 0, priceBuilder.length(),
					0);
			tipsBuilder.append(iconBuilder);
			tipsBuilder.append(priceBuilder);
			tipsView.setText(tipsBuilder);
		}
		iconView.setImageResource(R.drawable.icon_shopping_cart);

		// The confirm case in onClick relies on this: the button is wired only when a listener
		// exists, so it never calls a null listener.
		if (onConfirmListener != null) {
			confirmButton.setOnClickListener(this);
		}
		cancelButton.setOnClickListener(this);

		setCanceledOnTouchOutside(true);

		setOnDismissListener(this);
	}

	/**
	 * Field initializers run at construction whatever their place in the class, so the handler
	 * exists before onCreate posts to it.
	 */
	Handler countdownHandler = new CharismaHandler(this);

	@Override
	public void onDismiss(DialogInterface dialog) {
		countdown = -1;
	}
}
