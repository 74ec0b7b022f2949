/*
 * A singleton that starts an InfoFetchTask on the parallel executor, but only on Wi-Fi. The task
 * writes the package-visible result field, and ResultHandler reads result and listener on the
 * handler's thread to notify the listener.
 */
package com.mivinex.plugin.call.common.util;

import android.content.Context;
import android.os.Handler;

import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.model.vo.ImageInfo;

public class InfoLoader {
	private final String TAG = InfoLoader.class.getName();
	private static InfoLoader instance;
	/**
	 * A Handler made with the no-argument constructor binds to the Looper of the thread that first
	 * calls getInstance.
	 */
	Handler handler = new ResultHandler(this);
	
	private InfoLoader() {
		
	}
	
	public synchronized static InfoLoader getInstance() {
		if(instance==null) {
			instance = new InfoLoader();
		}
		return instance;
	}
	
	ImageInfo result;
	InfoListener listener;
	
	
	
	public synchronized void loadInfo(Context context, String number) {
		// result is cleared first, so getResultName returns null until a new fetch succeeds, and
		// it stays null when Wi-Fi is off.
		result = null;
		boolean wifiConnected = AppUtil.isWifiConnected(context);

        Logger.debug(TAG, "isWifi==>" + wifiConnected);

        if (wifiConnected){
        	TaskExecutor.getInstance().executeParallel(new InfoFetchTask(this,context,number));
        }
		
	}
	
	
	public interface InfoListener {
		public void onInfoChanged(ImageInfo info);
	}

	
	public synchronized void setListener(InfoListener listener) {
		this.listener = listener;
	}

	public synchronized String getResultName() {
		return result==null?null:result.imgPath;
	}
}
