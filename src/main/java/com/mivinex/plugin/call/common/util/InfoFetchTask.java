/*
 * Runs on a worker thread to fetch caller-show data for one number. It stores the looked-up
 * ImageInfo in the loader's result and posts message 1 to the loader's handler only when the
 * lookup is non-null.
 */
package com.mivinex.plugin.call.common.util;

import android.content.Context;

import com.mivinex.plugin.call.common.picture.PictureManager;
import com.mivinex.plugin.call.records.CallShowInfoStore;

class InfoFetchTask implements Runnable {
	
	final InfoLoader owner;
	private final Context context;
	private final String number;

	InfoFetchTask(InfoLoader owner,Context context,String number) {
		this.owner = owner;
		this.context = context;
		this.number = number;
	}

	@Override
	public void run() {
		
		try {
			PictureManager.getInstance(context).callShowDownload(number);

			CallShowInfoStore store = new CallShowInfoStore(context);
			owner.result = store.getShowInfo(number, true);
			if(owner.result!=null) {
				owner.handler.sendEmptyMessage(1);
			}
			
		}
		catch(Exception e) {
			// On failure the error is only logged and the listener is not notified.
			e.printStackTrace();
		}
		
	}
}
