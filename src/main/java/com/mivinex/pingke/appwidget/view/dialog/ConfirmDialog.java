/*
 * Shows a single confirm button wired to the caller's listener; the dialog does not close itself
 * on confirm.
 */
package com.mivinex.pingke.appwidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.prirara.call.R;

public class ConfirmDialog extends Dialog {

	private Context context;
	private Button confirmButton;
	private View.OnClickListener clickListener;

	public ConfirmDialog(Context context,
			View.OnClickListener clickListener) {
		super(context, R.style.CustDialog);
		this.context = context;
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bound_newphone);
		confirmButton = (Button) findViewById(R.id.confirm);

		if (clickListener != null) {
			confirmButton.setOnClickListener(clickListener);
		}

		// Back presses and outside touches cannot cancel it, so only code holding the dialog can
		// dismiss it.
		setCancelable(false);
	}

}
