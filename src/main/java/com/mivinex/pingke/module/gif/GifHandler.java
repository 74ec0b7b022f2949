/*
 * Handler subclass that adds nothing: posted Runnables run as usual, and messages reach the
 * default no-op handler.
 */
package com.mivinex.pingke.module.gif;

import android.os.Handler;
import android.os.Message;

class GifHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
