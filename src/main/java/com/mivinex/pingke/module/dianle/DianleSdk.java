/*
 * Static wrappers around the h calls. init passes the app key and two class names, then calls
 * showOffer when the stored mid is positive. syncMoney takes one of two paths: it queries points
 * through a QueryListener, which passes the reported amount on to awardPoints, or it passes a ware
 * id with a SyncListener that retries on error. retryCount is static state shared with
 * SyncListener.
 */
package com.mivinex.pingke.module.dianle;

import android.app.Activity;
import android.content.Context;

import com.prirara.call.R;
import com.prirara.e;
import com.prirara.f;
import com.prirara.h;
import com.mivinex.pingke.PingKeApp;
import com.mivinex.pingke.common.util.PreferenceHelper;

public class DianleSdk {

	protected static final String TAG = DianleSdk.class.getName();
	/**
	 * Shared by every SyncListener: incremented on each retry and reset to 0 on success.
	 */
	static int retryCount = 0; 
	
	
    public static void init(Activity activity){
    	h.a(activity, activity.getString(R.string.dianle_appkey));
        h.b("com.prirara.VfnapcNativeActivity");
        h.a("com.prirara.VfnapcNativeService");
        
        long mid = PreferenceHelper.getMid(activity);
        // Only a positive mid leads to showOffer, which receives the application context rather
        // than the activity.
        if (mid > 0) {
			showOffer(PingKeApp.getAppContext(), String.valueOf(mid));
		}
    }
    
    public static void setup(Context context) {
		h.a(context);
	}
    
    public static void showOffer(Context context , String midStr){
    	h.a(context, midStr);
    }
	
    public static void syncMoney(Context context , int waresId) {
    	// A waresId of 0 or below takes the query path. For example, 5 goes to the sync call with
    	// a SyncListener that holds 5.
    	if (waresId <= 0) {
    		queryPoints(context, new QueryListener(context));
		}else {
			h.a(context, waresId, new SyncListener(context, waresId));
		}
    }
    
    public static void queryPoints(Context context , e listener) {
   	 h.a(context, listener);
   }
    
    static void awardPoints(Context context, int value , f listener) {
    	h.a(context, value, listener);
    }

}
