/*
 * Click handler that stops the running countdown and starts photoRefreshTask on a new thread, off
 * the thread that handles clicks.
 */
package com.mivinex.pingke.activity;

import android.view.View;

class FetchClickListener implements View.OnClickListener {
      final PersonalActivity activity;
      FetchClickListener(PersonalActivity activity) {
          this.activity = activity;
       }
       @Override
       public void onClick(View v) {
	     activity.stopCountdown();
         new Thread(activity.photoRefreshTask).start();
      }
}
