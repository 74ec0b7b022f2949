package com.mivinex.plugin.call.receiver;

import android.content.Context;
import android.content.Intent;

class PackageAddedTask implements Runnable {
	final UninstallAppReceiver receiver;
	 private final  String pkg;
	 private final Context context;
	PackageAddedTask(UninstallAppReceiver r,String p, Context c) {
		receiver = r;
		pkg = p;
		context=c;
	}

	 @Override
	 public void run() {
			Intent addOrder = new Intent("com.mivinex.action.ADD_ORDER");
	        addOrder.putExtra("addPackage", pkg);
	        context.sendBroadcast(addOrder);
	    }

}
