/*
 * Shows a purchase message with a confirm button that closes the dialog, and starts a countdown
 * when created. CountdownHandler rewrites the button label each second from countdown and
 * dismisses the dialog when the count runs out.
 */
package com.mivinex.pingke.appwidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prirara.call.R;

public class BuySuccessDialog extends Dialog implements View.OnClickListener {

	Button confirmButton;
	/**
	 * Read and decremented by CountdownHandler; starting from 8, the labels run from 8 down to 1.
	 */
	int countdown = 8;
	Handler countdownHandler = new CountdownHandler(this);
	Context context;
	private String message;

	public BuySuccessDialog(Context context, String message) {
		super(context, R.style.CustDialog);
		this.context = context;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buy_success);

		((TextView) findViewById(R.id.dialog_tips)).setText(message);

		confirmButton = (Button) findViewById(R.id.confirm);

		confirmButton.setOnClickListener(this);

		setCanceledOnTouchOutside(true);

		countdownHandler.sendEmptyMessage(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {// 确认按钮
			dismiss();
		}
	}

}
