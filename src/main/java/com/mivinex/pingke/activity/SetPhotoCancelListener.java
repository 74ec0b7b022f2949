/*
 * When the photo dialog is cancelled, clears the selected state of the activity's change-photo
 * layout.
 */
package com.mivinex.pingke.activity;

import android.content.DialogInterface;

/**
 * 弹出框取消事件
 */
class SetPhotoCancelListener implements DialogInterface.OnCancelListener {

    final SetPhotoActivity setPhotoActivity;

    SetPhotoCancelListener(SetPhotoActivity setPhotoActivity) {
        this.setPhotoActivity = setPhotoActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a cancel reaches this listener, not every dismiss of the dialog.
        setPhotoActivity.changePhotoLayout.setSelected(false);
    }
}
