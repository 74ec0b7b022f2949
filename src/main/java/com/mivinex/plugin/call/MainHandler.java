/*
 * Sets the activity's content to the View carried in each message's obj, so senders must put a
 * View there.
 */
package com.mivinex.plugin.call;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.setContentView((View) msg.obj);
	}

}
