/*
 * Receives the call plugin's preview view once it is ready, adds it to SetPhotoActivity, and
 * closes the loading progress.
 */
package com.mivinex.pingke.activity;

import android.view.View;

import com.mivinex.pingke.appwidget.view.dialog.PicSourceDialog;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.DialogManager;
import com.mivinex.plugin.call.CallPlugin;

class SetPhotoPluginCallback implements CallPlugin.PreviewCallback {
    final SetPhotoActivity setPhotoActivity;

    SetPhotoPluginCallback(SetPhotoActivity setPhotoActivity) {
        this.setPhotoActivity = setPhotoActivity;
    }

    @Override
    public void onViewReady(View preview) {
        setPhotoActivity.addThemeView(preview);
        // A known person with no picture URL gets the photo source dialog at once. The dialog is
        // built with the activity's photoPickListener and kept in photoDialog.
        if (setPhotoActivity.person != null && setPhotoActivity.person.pictureUrl == null) {
            Logger.info("berry", "SetPhotoActivity->initializeData, mPerson.pictureUrl : " + setPhotoActivity.person.pictureUrl);
            setPhotoActivity.photoDialog = new PicSourceDialog(setPhotoActivity, setPhotoActivity.photoPickListener);
            setPhotoActivity.photoDialog.show();
        }
        // The progress is dismissed in every case, after the dialog when one was opened.
        DialogManager.getInstance().dismissProgress();
    }
}
