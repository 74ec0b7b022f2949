/*
 * Shows a long success toast on SetPhotoActivity when code 1 arrives. PhotoReplaceThread posts
 * this code to the activity's handler.
 */
package com.mivinex.pingke.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prirara.call.R;

class SetPhotoHandler extends Handler {
    final SetPhotoActivity setPhotoActivity;

    SetPhotoHandler(SetPhotoActivity setPhotoActivity) {
        this.setPhotoActivity = setPhotoActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
            case 1:
                Toast.makeText(setPhotoActivity, setPhotoActivity.getString(R.string.set_success),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

}
