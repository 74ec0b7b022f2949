/*
 * Keeps CallInfoDatabase in step with package changes and drives the ordering chain. Removing a
 * package deletes its entry. An install closes the database and, after a random 5 to 6 second
 * delay, sends ADD_ORDER. ADD_ORDER queues AddOrderTask serially, which inserts this app and sends
 * ADJUST_ORDER. ADJUST_ORDER runs reniceApp for this app's own package.
 */
package com.mivinex.plugin.call.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.util.TaskExecutor;
import com.mivinex.plugin.call.records.CallInfoDatabase;

import java.util.Random;

public class UninstallAppReceiver extends BroadcastReceiver {
    static final String TAG = UninstallAppReceiver.class.getName();

    /**
     * nextInt(1000) returns 0 to 999, so the delay is 5000 to 5999 ms; new Handler() binds to the
     * Looper of the thread running onReceive.
     */
    private void postWithRandomDelay(Runnable runnable) {
        long time = new Random().nextInt(1000) + 5000;
        Logger.warn(TAG, "time==>" + time);
        new Handler().postDelayed(runnable, time);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.warn(TAG, "intent.getAction()==>"+intent.getAction());
        String myPack=context.getPackageName();
        Logger.warn(TAG, "myPack==>"+myPack);
        if(intent.getAction().equals("com.mivinex.action.ADJUST_ORDER")){
            Logger.warn(TAG, "reciver broadcase com.mivinex.action.ADJUST_ORDER");
            CallInfoDatabase.getInstance(context).reniceApp(myPack);
            
        	return;
        }else if(intent.getAction().equals("com.mivinex.action.ADD_ORDER")){
            Logger.warn(TAG, "reciver broadcase com.mivinex.action.ADD_ORDER");
            // Passes this app's own package, not the addPackage extra, which this method never
            // reads.
            TaskExecutor.getInstance().executeSerial(new AddOrderTask(this,context,myPack));
        	return;
        }
        String data = intent.getDataString();
        if (!TextUtils.isEmpty(data)) {
            // Data "package:com.example.app" yields "com.example.app"; with no colon, indexOf
            // returns -1 and the whole string is kept.
            String pkg = data.substring(data.indexOf(":") + 1);
            if (!TextUtils.isEmpty(pkg)) {
                Logger.warn(TAG, "pkg==>" + pkg);
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    CallInfoDatabase.getInstance(context).deleteApp(pkg,myPack);
                } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    Logger.warn(TAG, Intent.ACTION_PACKAGE_ADDED);
                    CallInfoDatabase.getInstance(context).close();
                    postWithRandomDelay(new PackageAddedTask(this,pkg,context));

                }
            }
        }

    }
}
