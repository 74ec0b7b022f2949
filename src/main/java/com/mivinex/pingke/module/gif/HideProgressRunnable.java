/*
 * Posted after the page is handed to the WebView; it hides the task's progress bar and shows the
 * web view.
 */
package com.mivinex.pingke.module.gif;

import android.view.View;

class HideProgressRunnable implements Runnable{

	final GifWebviewActivity.LoadGifTask task;
	
	HideProgressRunnable(GifWebviewActivity.LoadGifTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.progressBar.setVisibility(View.GONE);
		task.webView.setVisibility(View.VISIBLE);
	}
}
