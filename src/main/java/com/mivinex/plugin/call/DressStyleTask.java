/*
 * Turns on lazy mode with fixed brand, time and tag values for the given zip, and prints any
 * exception, including the one thrown for an empty path.
 */
package com.mivinex.plugin.call;

class DressStyleTask implements Runnable {
	final DressClickListener listener;
	private final String zipPath;

	DressStyleTask(DressClickListener listener, String zipPath) {
		this.listener = listener;
		this.zipPath = zipPath;
	}

	@Override
	public void run() {
		try {
			CallPlugin.getInstance(listener.activity).onLazyModel("0", 0l, "555", zipPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
