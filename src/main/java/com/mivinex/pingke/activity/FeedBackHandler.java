/*
 * Turns feedback submit status codes into UI on the feedback screen. Code 2 opens a progress
 * dialog that cannot be cancelled. Code 1 closes it with a success toast and clears the input, and
 * code 0 closes it with a failure toast.
 */
package com.mivinex.pingke.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.common.util.DialogManager;

class FeedBackHandler extends Handler {
    final FeedBackActivity feedBackActivity;

    FeedBackHandler(FeedBackActivity feedBackActivity) {
        this.feedBackActivity = feedBackActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                DialogManager.getInstance().dismissProgress();
                Toast.makeText(feedBackActivity, feedBackActivity.getString(R.string.succeed_commit), 1500).show();
                // The input is cleared only on success, so after a failure the typed text stays
                // for another attempt.
                feedBackActivity.feedbackInput.setText("");
                break;
            case 0:
                DialogManager.getInstance().dismissProgress();
                Toast.makeText(feedBackActivity, feedBackActivity.getString(R.string.fail_to_commit), 1500).show();
                break;
            case 2:
                DialogManager.getInstance().showProgress(feedBackActivity, feedBackActivity.getString(R.string.being_commit), false);
                break;
            default:
                break;
        }
    }
}
