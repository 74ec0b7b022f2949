/*
 * Handler whose thread receives message 1 and passes its serializable "notification" extra to
 * NotificationService.showNotification; any other what value is ignored.
 */
package com.mivinex.pingke.service;

import android.os.Handler;
import android.os.Message;

/**
 * what 1: show the notification in the data bundle; what 2: the poll failed, nothing to show.
 */
class NotificationHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			NotificationService.showNotification(msg.getData().getSerializable("notification"));
			break;
		}
	}
}
