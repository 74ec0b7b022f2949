/*
 * Posted when the GIF download yields no path. It shows the load-failure toast and finishes the
 * activity that owns the task.
 */
package com.mivinex.pingke.module.gif;

import android.widget.Toast;

import com.prirara.call.R;

class FailureRunnable implements Runnable{

	final GifWebviewActivity.LoadGifTask task;
	
	FailureRunnable(GifWebviewActivity.LoadGifTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		Toast.makeText(task.activity,
				R.string.load_gif_fail, Toast.LENGTH_SHORT).show();
		
		task.activity.finish();
	}
}
