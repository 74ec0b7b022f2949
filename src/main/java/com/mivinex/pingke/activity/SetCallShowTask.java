/*
 * Background job that sends the profile's pid and the given sign text to the call plugin. It then
 * uploads the profile settings and stores the returned version as the current code version.
 */
package com.mivinex.pingke.activity;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.plugin.call.CallPlugin;

class SetCallShowTask implements Runnable {
      private final String sign;
      final PersonalActivity activity;
      SetCallShowTask(PersonalActivity activity, String sign) {
         this.activity = activity;
         this.sign = sign;
      }
      public void run() {
     	try {
        	 Logger.debug("maple", "onClick->run, verCode : " + activity.profile.verCode);
        	 Logger.debug("maple", "mPerson.pid : " + activity.profile.pid + ", sign : " + sign);
        	 CallPlugin.getInstance(activity).setCallShow(String.valueOf(PreferenceHelper.getMid(activity.getApplicationContext())), activity.profile.pid, sign, null);
          	 int maxVer = HttpManager.getInstance().upUserSetting(activity.profile);
       		 // Only a positive version replaces the saved current version; zero or negative
       		 // results are ignored.
       		 if (maxVer > 0) {
       			PreferenceHelper.saveCurCodeVersion(maxVer, activity);
       			 Logger.debug("maple", "onClick->run, verCode : " + maxVer);
       		 }
       	} catch (Exception e) {
   			// Failures are only printed. If the plugin call throws, the settings upload is
   			// skipped.
   			e.printStackTrace();
   		}
      }
}
