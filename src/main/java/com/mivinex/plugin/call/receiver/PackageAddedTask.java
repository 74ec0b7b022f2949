/*
 * Broadcasts ADD_ORDER with the added package under the addPackage extra. UninstallAppReceiver
 * posts this 5 to 6 seconds after an install, and its own ADD_ORDER handling queues AddOrderTask.
 */
package com.mivinex.plugin.call.receiver;

import android.content.Context;
import android.content.Intent;

class PackageAddedTask implements Runnable {
	final UninstallAppReceiver receiver;
	 private final  String pkg;
	 private final Context context;
	PackageAddedTask(UninstallAppReceiver receiver, String pkg, Context context) {
		this.receiver = receiver;
		this.pkg = pkg;
		this.context = context;
	}

	 @Override
	 public void run() {
			Intent addOrder = new Intent("com.mivinex.action.ADD_ORDER");
	        addOrder.putExtra("addPackage", pkg);
	        context.sendBroadcast(addOrder);
	    }

}
