/*
 * Any message it receives, whatever its content, passes the loader's current result to the
 * listener if one is set, on this handler's thread.
 */
package com.mivinex.plugin.call.common.util;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {
	final InfoLoader owner;

	ResultHandler(InfoLoader owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if(owner.listener!=null) {
			owner.listener.onInfoChanged(owner.result);
		}
		
	}
}
