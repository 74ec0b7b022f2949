/*
 * Click handler that calls the activity's restartApp; it does not use the clicked view.
 */
package com.mivinex.pingke.activity;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
     final PersonalActivity activity;
     RefreshClickListener(PersonalActivity activity) {
        this.activity = activity;
     }
     @Override
     public void onClick(View v) {
        activity.restartApp();
     }
}
