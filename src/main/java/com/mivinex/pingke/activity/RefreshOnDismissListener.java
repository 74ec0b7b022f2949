/*
 * Dismiss handler that stops the activity's countdown whenever the dialog closes, whatever caused
 * the dismissal.
 */
package com.mivinex.pingke.activity;

import android.content.DialogInterface;

class RefreshOnDismissListener implements DialogInterface.OnDismissListener{
     final PersonalActivity activity;
     RefreshOnDismissListener(PersonalActivity activity) {
         this.activity = activity;
      }
     @Override
     public void onDismiss(DialogInterface dialog) {
	     activity.stopCountdown();
     }
}
