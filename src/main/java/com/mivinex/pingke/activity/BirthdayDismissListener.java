/*
 * Dismiss handler for the birthday date picker that gives a one-time bonus of 60 charisma.
 */
package com.mivinex.pingke.activity;

import android.content.DialogInterface;

import com.mivinex.pingke.statistics.StatisticsAgent;

class BirthdayDismissListener implements DialogInterface.OnDismissListener {
	final BirthdayPickerClickListener activity;

	BirthdayDismissListener(BirthdayPickerClickListener activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The bonus applies only when no birthday is stored (<= 0) and the picker produced a
		// positive birthdayMillis. Storing the birthday here makes later dismissals skip this
		// branch.
		if (this.activity.activity.profile.birthday <= 0 && this.activity.activity.birthdayMillis > 0) {
			this.activity.activity.profile.uCharisma += 60L;
			this.activity.activity.profile.birthday = this.activity.activity.birthdayMillis;
			this.activity.activity.refreshCoinCount();
			StatisticsAgent.reportPageView(this.activity.activity, "change_birthday");
		}
	}
}
