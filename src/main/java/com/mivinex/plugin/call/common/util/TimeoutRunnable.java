/*
 * On timeout, calls the owner's current listener, then marks the owner as no longer running.
 */
package com.mivinex.plugin.call.common.util;

class TimeoutRunnable implements Runnable {

	final CallbackTimer owner;

	TimeoutRunnable(CallbackTimer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// 超时后通知listener
		owner.listener.onTimeout();
		owner.running = false;
	}
}
