/*
 * Handles the reminder dialog's OK button. It closes the owner's current dialog and, when the box
 * is checked, turns the remind preference off, so later showRemindIfNeeded calls return early.
 */
package com.mivinex.pingke.appwidget.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.mivinex.pingke.common.util.PreferenceHelper;

class XiaomiRemindClickListener implements View.OnClickListener {
	final XiaomiRemindManager owner;

	XiaomiRemindClickListener(XiaomiRemindManager owner, CheckBox cb, Context context) {
		this.owner = owner;
		this.cb = cb;
		this.context = context;
	}
	private final CheckBox cb;
	private final Context context;
	@Override
	public void onClick(View v) {
		owner.dialog.dismiss();
		if (cb.isChecked()) {
			PreferenceHelper.setXmRemind(context, false);
		}
	}
}
