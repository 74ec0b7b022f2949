/*
 * Process-wide one-shot timer. start stores a listener and posts the shared TimeoutRunnable on the
 * Handler. After the delay, the runnable calls the listener and clears running, unless stop
 * removes it first.
 */
package com.mivinex.plugin.call.common.util;

import android.os.Handler;

public class CallbackTimer {

	public interface TimeoutListener {
		void onTimeout();
	}

	TimeoutListener listener;

	private static CallbackTimer instance;

	/**
	 * Bound to the Looper of the thread that first creates the instance, so timeouts are delivered
	 * on that thread.
	 */
	private Handler handler = new Handler();

	boolean running = false;

	private Runnable timeoutRunnable = new TimeoutRunnable(this);

	private CallbackTimer() {

	}

	public static CallbackTimer getInstance() {
		if (instance == null) {
			instance = new CallbackTimer();
		}
		return instance;
	}

	public void start(TimeoutListener listener, long delay) {
		this.listener = listener;
		handler.postDelayed(timeoutRunnable, delay);
		running = true;
	}

	public void stop() {
		try {
			handler.removeCallbacks(timeoutRunnable);
			running = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isRunning() {
		return running;
	}
}
