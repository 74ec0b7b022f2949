/*
 * Records this app's own package in CallInfoDatabase with a priority, then asks for the stored
 * order to be recalculated. UninstallAppReceiver queues it on TaskExecutor's serial executor when
 * ADD_ORDER arrives. When the task finishes it broadcasts ADJUST_ORDER, and the same receiver
 * handles that with reniceApp.
 */
package com.mivinex.plugin.call.receiver;

import android.content.Context;
import android.content.Intent;

import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.picture.PictureManager;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.util.AppUtil;
import com.mivinex.plugin.call.model.vo.ShowPriorityInfo;
import com.mivinex.plugin.call.records.CallInfoDatabase;

class AddOrderTask implements Runnable {
	final UninstallAppReceiver receiver;
	 private final  String myPack;
	 private final Context context;
	AddOrderTask(UninstallAppReceiver receiver, Context context, String myPack) {
		this.receiver = receiver;
		this.context = context;
		this.myPack = myPack;
	}
	
	 @Override
	 public void run() {
	try {
		
		// The loaded flag is cleared before the lookup, so it reads false even if the lookup below
		// throws.
		CallSettings.getInstance(context).setPriorityLoaded(false);
        ShowPriorityInfo showPriorityInfo = PictureManager.getInstance(context).getPictureInfo(myPack);
        String appId = null;
        if (showPriorityInfo != null) {
            CallSettings.getInstance(context).setAppPriority(showPriorityInfo.appPriority);
            appId = showPriorityInfo.appId;
        } else {
            // With no picture info, appId stays null, and the priority passed below is whatever
            // value CallSettings holds after applyRating.
            AppUtil.applyRating(context, myPack);
        }
        Logger.warn(UninstallAppReceiver.TAG, "info==>" + showPriorityInfo);
        // Wrapped in its own try so a failed insert still lets ADJUST_ORDER go out; a failure
        // earlier, caught by the outer try, skips the broadcast.
        try {
            CallInfoDatabase.getInstance(context).insertAndRenice(appId,myPack, CallSettings.getInstance(context).getAppPriority());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 添加完成之后，发送一个调整order的广播
        Intent adjustOrder = new Intent("com.mivinex.action.ADJUST_ORDER");
        context.sendBroadcast(adjustOrder);
	
	} catch (Exception e) {
		e.printStackTrace();
	}
        
	}
}
