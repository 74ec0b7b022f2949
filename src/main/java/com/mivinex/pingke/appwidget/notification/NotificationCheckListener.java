/*
 * Mirrors a row's check box into its notification's flag: 1 when checked, 0 when not. Calling
 * setChecked with the state the box already has does not fire the listener again, so the echo does
 * not recurse.
 */
package com.mivinex.pingke.appwidget.notification;

import android.widget.CompoundButton;

import com.mivinex.pingke.model.vo.Notification;

class NotificationCheckListener implements CompoundButton.OnCheckedChangeListener {
	final NotificationAdapter adapter;
	private final Notification notification;

	NotificationCheckListener(NotificationAdapter adapter, Notification notification) {
		this.adapter = adapter;
		this.notification = notification;
	}

	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
		if (isChecked) {
			checkbox.setChecked(true);
			notification.flag = 1;
		} else {
			checkbox.setChecked(false);
			notification.flag = 0;
		}
	}
}
