/*
 * Tells the user a purchase cannot go ahead and offers a way to get more. mode picks the wording:
 * 1 shows a single enlarged title, and any other value shows the style's title, price and coin
 * unit. Cancel closes the dialog through onClick, while confirm goes straight to the caller's
 * listener.
 */
package com.mivinex.pingke.appwidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.call.R;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.model.vo.StyleDetail;

public class ChargeDialog extends Dialog implements View.OnClickListener {

	private Context context;
	/**
	 * Read only when mode is not 1, so in mode 1 it is never dereferenced.
	 */
	private StyleDetail style;
	private View.OnClickListener confirmListener;
	private Button confirmButton, cancelButton;
	/**
	 * 当前的模式<br>
	 * mode = 1 时，模式为：魅力值不足<br>
	 * 其他值时，模式为：金币不足，此时显示需要的金币数量
	 */
	private int mode;

	public ChargeDialog(Context context, int mode, StyleDetail style,
			View.OnClickListener confirmListener) {
		super(context, R.style.CustDialog);
		this.context = context;
		this.mode = mode;
		this.style = style;
		this.confirmListener = confirmListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm_charge);
		TextView tipsTitleView = (TextView) findViewById(R.id.dialog_tips_title);
		TextView tipsView = (TextView) findViewById(R.id.dialog_tips);
		ImageView iconView = (ImageView) findViewById(R.id.dialog_tips_icon);
		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		if (mode == 1) {
			tipsTitleView.setText(context.getString(R.string.meili_not_enough));
			tipsTitleView.setTextSize(24);
			confirmButton.setText(context.getString(R.string.get_meili));
			tipsView.setVisibility(View.GONE);
		} else {
			tipsTitleView.setText(context
					.getString(R.string.not_sufficient_funds));
			tipsView.setText(style.title
					+ context.getString(R.string.need)
					+ style.price
					+ context.getString(R.string.coin));
			confirmButton.setText(context.getString(R.string.get_coin));
		}
		// A stored preference sets the confirm label last, replacing whichever label the mode
		// branch set above.
		boolean isDianleShow =PreferenceHelper.isDianleShow(getContext());
		if(isDianleShow) {
		    confirmButton.setText(R.string.get_coin_free);
		}else {
		    confirmButton.setText(R.string.get_coin);
		}
		
		iconView.setImageResource(R.drawable.icon_warning);

		// Confirm clicks bypass onClick, so the dialog does not close itself on confirm; without a
		// listener the button does nothing.
		if (confirmListener != null) {
			confirmButton.setOnClickListener(confirmListener);
		}

		// Touches outside the dialog close it, just as cancel does.
		setCanceledOnTouchOutside(true);
	}
}
