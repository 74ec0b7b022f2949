/*
 * Opens a date picker preset to 1 January 1990, with the activity itself as the date callback. It
 * also attaches a dismiss listener that awards the birthday bonus.
 */
package com.mivinex.pingke.activity;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

class BirthdayPickerClickListener implements View.OnClickListener {
	final PersonalActivity activity;

	BirthdayPickerClickListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 生日选择
		DatePickerDialog dialog = new DatePickerDialog(activity, activity, 1990,
				Calendar.JANUARY, 1);
		dialog.setOnDismissListener(new BirthdayDismissListener(this));
		dialog.show();
	}
}
