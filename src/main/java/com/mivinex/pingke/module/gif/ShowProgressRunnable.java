/*
 * Posted at download start. It shows the progress bar, hides the web view and calls loadUrl with
 * an empty string, so earlier content is not left visible.
 */
package com.mivinex.pingke.module.gif;

import android.view.View;

class ShowProgressRunnable implements Runnable{

	final GifWebviewActivity.LoadGifTask task;
	
	ShowProgressRunnable(GifWebviewActivity.LoadGifTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.progressBar.setVisibility(View.VISIBLE);
		task.webView.setVisibility(View.GONE);
		task.webView.loadUrl("");
	}
}
