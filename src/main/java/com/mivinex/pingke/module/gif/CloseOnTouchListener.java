/*
 * Touch handler for the GIF web view that finishes the activity when a touch is released.
 */
package com.mivinex.pingke.module.gif;

import android.view.MotionEvent;
import android.view.View;

import com.mivinex.pingke.common.log.Logger;

class CloseOnTouchListener implements View.OnTouchListener {

	final GifWebviewActivity activity ;
	
	CloseOnTouchListener(GifWebviewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Logger.verbose("GifWebviewActivity", "GifWebviewActivity->onTouch, finish.");
			activity.finish();
		}
		
		// Returning true for every event consumes it, so the web view gets no touch scrolling or
		// zooming; only ACTION_UP closes the activity.
		return true;
	}
}
