/*
 * Applies a fixed theme tag and zip path through setStyle, which only queues a SetStyleTask, and
 * prints any exception.
 */
package com.mivinex.plugin.call;

class IosStyleTask implements Runnable {
	final IosStyleClickListener listener;

	IosStyleTask(IosStyleClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			CallPlugin.getInstance(listener.activity).setStyle("111", "/sdcard/load_test/iostheme.zip");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
