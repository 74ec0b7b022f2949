/*
 * Background job that downloads the user's profile, keeps the picture URL already held in memory,
 * records the version code and the not-first flag, and upserts the person row by mid. It then
 * posts message 4, so the handler reloads the profile from the database.
 */
package com.mivinex.pingke.activity;

import android.content.ContentValues;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.PersonTableHelper;
import com.mivinex.pingke.model.vo.Person;

class FetchPersonInfoTask implements Runnable {

	final PersonalActivity activity;

	FetchPersonInfoTask(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// isCountingDown serves as a busy flag here, so a run that starts while it is set returns
		// at once without fetching.
		if (activity.isCountingDown.get()) {
			// 是否正在获取
			Logger.debug("maple", "getPersonInfoTask, is fetching person info.");
			return;
		}
		try {
			activity.isCountingDown.set(true);
			int ver = PreferenceHelper.getVer(activity);
			Person person = HttpManager.getInstance().getPersonal(
					PreferenceHelper.getMid(activity.getApplicationContext()),
					ver);
			if (person != null) {
				person.mid = PreferenceHelper.getMid(activity);
				if (activity.profile != null) {
					// The server's picture URL is replaced by the one the in-memory profile
					// already holds, so that URL is what gets stored.
					person.pictureUrl = activity.profile.pictureUrl;
				}
				PreferenceHelper.saveOldCodeVersion(person.verCode, activity);
				PreferenceHelper.markNotFirst(activity);
				PersonTableHelper helper = new PersonTableHelper(activity);
				int count = helper
						.countByMid(PreferenceHelper
								.getMid(activity.getApplicationContext()));
				ContentValues contentValues = helper.toContentValues(person);
				if (count > 0) {
					helper.updateByMid(contentValues, person.mid);
					Logger.debug(
							"maple",
							"PersonalActivity$getPersonInfoTask->run, update person information success.");
				} else {
					long rowId = helper.insert(contentValues);
					Logger.debug("maple",
							"PersonalActivity$getPersonInfoTask->run, rowId : "
									+ rowId);
				}
				activity.uiHandler.sendEmptyMessage(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The flag is cleared in finally, so an exception or a null response does not block
			// later runs.
			activity.isCountingDown.set(false);
		}
	}
}
