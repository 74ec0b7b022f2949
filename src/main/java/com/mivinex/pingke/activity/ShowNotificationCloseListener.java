/*
 * Ends ShowNotificationActivity when its close view is clicked, with nothing else done.
 */
package com.mivinex.pingke.activity;

import android.view.View;

class ShowNotificationCloseListener implements View.OnClickListener {
    final ShowNotificationActivity showNotificationActivity;

    ShowNotificationCloseListener(ShowNotificationActivity showNotificationActivity) {
        this.showNotificationActivity = showNotificationActivity;
    }

    @Override
    public void onClick(View v) {
        showNotificationActivity.finish();
    }
}
