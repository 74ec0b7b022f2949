/*
 * Runs off the UI thread to register the current user's stored picture and signature with the call
 * plugin as their call show. The user is found through the mid kept in preferences. When the
 * plugin returns an image id, the id is saved locally and message 1 is sent to the activity's
 * handler.
 */
package com.mivinex.pingke.activity;

import android.text.TextUtils;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.statistics.StatisticsAgent;
import com.mivinex.plugin.call.CallPlugin;

class PhotoReplaceThread extends Thread {
    final SetPhotoActivity setPhotoActivity;

    PhotoReplaceThread(SetPhotoActivity setPhotoActivity) {
        this.setPhotoActivity = setPhotoActivity;
    }

    @Override
    public void run() {
        StatisticsAgent.reportPageView(setPhotoActivity, "photo_replace");
        long mid = PreferenceHelper.getMid(setPhotoActivity);
        Logger.debug("berry", "onClick, mid : " + mid);
        PersonTableHelper personTableHelper = new PersonTableHelper(setPhotoActivity);
        Person person = personTableHelper.findByMid(mid);
        // If no stored person exists for this mid, nothing is sent to the plugin and no message is
        // posted.
        if (person != null) {
            String string = CallPlugin.getInstance(setPhotoActivity).setCallShow(mid + "", "", person.signContent, person.pictureUrl);
            Logger.info("berry", "onClick, imgId : " + string + ", person.pictureUrl : " + person.pictureUrl);
            // A null or empty id counts as no id, so no success message is sent in that case.
            if (!TextUtils.isEmpty(string)) {
                PreferenceHelper.resetLocalImage(setPhotoActivity, string);
                setPhotoActivity.handler.sendEmptyMessage(1);
            } else {
                // 未返回图片id时，记录当前图片及签名
                PreferenceHelper.saveLocalData(setPhotoActivity, person.pictureUrl, person.signContent);
            }
        }
    }
}
