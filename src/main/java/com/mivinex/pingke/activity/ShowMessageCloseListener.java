/*
 * Closes ShowMessageActivity when its close view is tapped, with no other work done.
 */
package com.mivinex.pingke.activity;

import android.view.View;

class ShowMessageCloseListener implements View.OnClickListener {
    final ShowMessageActivity showMessageActivity;

    ShowMessageCloseListener(ShowMessageActivity showMessageActivity) {
        this.showMessageActivity = showMessageActivity;
    }

    @Override
    public void onClick(View v) {
        showMessageActivity.finish();
    }
}
