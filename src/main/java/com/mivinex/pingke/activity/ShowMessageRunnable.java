/*
 * Loads the background picture for ShowMessageActivity, taking the advertise's dBackPic before the
 * notification's, and then posts message 1 to the activity's handler.
 */
package com.mivinex.pingke.activity;

import android.text.TextUtils;

class ShowMessageRunnable implements Runnable {
    final ShowMessageActivity showMessageActivity;


    ShowMessageRunnable(ShowMessageActivity showMessageActivity) {
        this.showMessageActivity = showMessageActivity;
    }

    @Override
    public void run() {
        // When an advertise exists, the notification is never consulted, even if the advertise has
        // no picture. A missing picture returns early and posts nothing.
        if (showMessageActivity.advertise != null) {
            if (TextUtils.isEmpty(showMessageActivity.advertise.dBackPic)) {
                return;
            }
            showMessageActivity.loadImage(showMessageActivity.advertise.dBackPic);
        } else {
            if (showMessageActivity.notification == null || TextUtils.isEmpty(showMessageActivity.notification.dBackPic)) {
                return;
            }
            showMessageActivity.loadImage(showMessageActivity.notification.dBackPic);
        }
        showMessageActivity.handler.sendEmptyMessage(1);
    }
}
