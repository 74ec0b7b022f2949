/*
 * Keeps one shared map from ad URL to a recorded length, created on first use by the synchronized
 * getInstance. The zip download in CommonUtils stores each URL's reported content length here.
 */
package com.mivinex.pingke.common.horoscope;

import com.mivinex.pingke.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class AdCache {
	private Map<String,Integer> ads = null;
	private AdRemovedListener listener = null;
	
	private static AdCache instance = null; 
	
	private AdCache(){
		ads = new HashMap<String, Integer>();
	}
	
	public static synchronized AdCache getInstance(){
		if(instance == null){
			instance = new AdCache();
		}
		
		return instance;
	}
	
	public void setListener(AdRemovedListener listener){
		this.listener = listener;
	}
	
	/**
	 * Fires the listener before the removal, and only when the map is non-empty, even if adUrl is
	 * not a key.
	 */
	public void removeAd(String adUrl){
		if(ads != null && ads.size() > 0){
			if(listener != null){
				listener.onRemoved();
			}
			Logger.d("com.example.ccd", "adsList.size()==>"+ads.size());
			ads.remove(adUrl);
		}
	}
	
	public void putAd(String adUrl,Integer length){
		ads.put(adUrl, length);
	}
	
	public boolean containsAd(String adUrl){
		return ads.get(adUrl)!=null?true:false;
	}
	
	public interface AdRemovedListener {
		void onRemoved();
	}
}
