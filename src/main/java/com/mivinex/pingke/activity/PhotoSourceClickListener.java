/*
 * Handles the two photo source buttons. The camera button creates a temporary image file and
 * starts a capture into it with request code 1, and the gallery button starts an image pick with
 * request code 2.
 */
package com.mivinex.pingke.activity;

import android.net.Uri;
import android.view.View;

import com.prirara.call.R;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.imagefetcher.AppFileOperator;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.statistics.StatisticsAgent;

import java.io.IOException;

class PhotoSourceClickListener implements View.OnClickListener {
    final SetPhotoActivity setPhotoActivity;

    PhotoSourceClickListener(SetPhotoActivity setPhotoActivity) {
        this.setPhotoActivity = setPhotoActivity;
    }

    @Override
    public void onClick(View v) {
        // The page view is reported on every click, before the button id is checked.
        StatisticsAgent.reportPageView(setPhotoActivity, "change_emotion_detail");
        int id = v.getId();
        if (id == R.id.btn_takePhoto) {
            try {
                // tempFile is static, so the file it holds is shared by every SetPhotoActivity
                // instance. A null file or an IOException only shows the error toast and starts no
                // capture.
                SetPhotoActivity.tempFile = AppFileOperator.createImageFile();
                if (SetPhotoActivity.tempFile != null) {
                    AppFileOperator.takePicture(setPhotoActivity, 1, Uri.fromFile(SetPhotoActivity.tempFile));
                } else {
                    CommonUtils.showToast(setPhotoActivity.getApplicationContext(), AppPaths.errorMessage);
                }
            } catch (IOException e) {
                e.printStackTrace();
                CommonUtils.showToast(setPhotoActivity.getApplicationContext(), AppPaths.errorMessage);
            }

        } else if (id == R.id.btn_photos) {
            AppFileOperator.pickImage(setPhotoActivity, 2);
        }
    }
}
