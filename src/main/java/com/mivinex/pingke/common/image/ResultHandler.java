/*
 * Handler that forwards each posted download message to its AsyncImageLoader's deliverResult on
 * the thread whose Looper it was bound to.
 */
package com.mivinex.pingke.common.image;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
	final AsyncImageLoader owner;

	ResultHandler(AsyncImageLoader owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		this.owner.deliverResult(msg);
	}

}
