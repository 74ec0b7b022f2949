/*
 * Launcher background job that downloads the personal profile, saves its version code and upserts
 * it into the local person table, keyed by mid. If the profile has a picture URL, the image is
 * downloaded into the emoticons directory, the row is pointed at the local file, and the call
 * plugin gets the new photo. A successful database write posts handler message 0 after one second;
 * any exception posts message 4.
 */
package com.mivinex.pingke.activity;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.prirara.call.R;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.ImageIo;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.plugin.call.CallPlugin;

class DownloadPersonalPhotoTask implements Runnable{

	final LuncherActivity activity;

	DownloadPersonalPhotoTask(LuncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			long mid = PreferenceHelper.getMid(activity);
			int ver = PreferenceHelper.getVer(activity);
			// themeData is stored on the activity before the null check, so a null response leaves
			// the field null, skips all the work and sends no message.
			activity.themeData = HttpManager.getInstance().getPersonal(mid, ver);
			if (activity.themeData != null) {
				Logger.debug(LuncherActivity.TAG, activity.getString(R.string.download_personal_msg_success));
				// 保存版本号
				PreferenceHelper.saveCurCodeVersion(activity.themeData.verCode, activity);
				PreferenceHelper.saveOldCodeVersion(activity.themeData.verCode, activity);

				PersonTableHelper personTableHelper = new PersonTableHelper(activity);
				// mid is read again from preferences and replaces whatever the server returned, so
				// the row is keyed by the locally stored id.
				activity.themeData.mid = PreferenceHelper.getMid(activity.getApplicationContext());
				int count = personTableHelper.countByMid(activity.themeData.mid);

				ContentValues contentValues = personTableHelper.toContentValues(activity.themeData);
				// An existing row for this mid is updated; otherwise a new row is inserted. A
				// negative row id from insert means failure, and then no handler message is sent.
				if (count > 0) {
					personTableHelper.updateByMid(contentValues, activity.themeData.mid);
					activity.sendToHandler(0, 1000L);
				} else {
					long rowId = personTableHelper.insert(contentValues);
					if (rowId < 0) {
						Logger.error(LuncherActivity.TAG, activity.getString(R.string.insert_database_fail));
					} else {
						Logger.debug(LuncherActivity.TAG, activity.getString(R.string.insert_database_success));
						activity.sendToHandler(0, 1000L);
					}
				}
				if (!TextUtils.isEmpty(activity.themeData.pictureUrl)) {
					// The remote URL is saved first and cleared only after the local file is
					// written, so a failed download or save leaves the remote URL recorded.
					PreferenceHelper.setOriginalEmotionsUrl(activity, activity.themeData.pictureUrl);
					Bitmap bitmapFromUrl = ImageIo.downloadBitmap(activity.themeData.pictureUrl);
					if (bitmapFromUrl != null) {
						String fileName = CommonUtils.getFileName(activity.themeData.pictureUrl);
						String localPath = ImageIo.saveBitmap(bitmapFromUrl, AppPaths.emoticonsDir, fileName);
						Logger.debug(LuncherActivity.TAG, "LuncherActivity$fetchPersonalInfoTask, localPath : " + localPath);
						if (!TextUtils.isEmpty(localPath)) {
							PreferenceHelper.setOriginalEmotionsUrl(activity, "");
							personTableHelper.updatePictureUrl(localPath, mid);
							CallPlugin.getInstance(activity).setMyPhotobooth(activity.themeData.pid, activity.themeData.pictureUrl, localPath, activity.themeData.signContent, "0", "");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.sendToHandler(4, 0L);
		}
	}
}
