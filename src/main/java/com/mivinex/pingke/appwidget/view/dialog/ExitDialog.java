/*
 * Asks before leaving: cancel closes the dialog and confirm finishes the hosting activity, both
 * through onClick.
 */
package com.mivinex.pingke.appwidget.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.prirara.call.R;

public class ExitDialog extends Dialog implements View.OnClickListener {

	/**
	 * The activity that confirm finishes; it also serves as the dialog's context.
	 */
	private FragmentActivity activity;
	private Button confirmButton;
	private Button cancelButton;

	public ExitDialog(FragmentActivity activity) {
		super(activity, R.style.DialgExit);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.confirm:
			// Only the activity is finished; the dialog is not dismissed here.
			activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit);

		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Outside touches close it, just as cancel does.
		setCanceledOnTouchOutside(true);
	}
}
