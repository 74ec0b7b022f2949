/*
 * Refreshes the local theme list. It fetches styles newer than the stored maxVer for the stored
 * mid and, when any come back, replaces the rows in the StyleDetailTableHelper table with them.
 */
package com.mivinex.pingke.activity;

import com.prirara.call.R;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.StyleDetail;

import java.util.List;

class LoadStylesRunnable implements Runnable {

  final LuncherActivity activity;

  LoadStylesRunnable(LuncherActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    try {
      long mid = PreferenceHelper.getMid(activity);
      long maxVer = PreferenceHelper.getMaxVer(activity);
      List<StyleDetail> list = HttpManager.getInstance().getThemeList(maxVer, mid,
          activity);
      StyleDetailTableHelper helper = new StyleDetailTableHelper(activity);
      // A null or empty list leaves the stored rows untouched and is only logged; deleteAll runs
      // only when there is data to replace the rows with.
      if (list != null && list.size() > 0) {
        helper.deleteAll();
        boolean state = helper.saveAll(list);
        Logger.log(
            LuncherActivity.TAG,
            activity.getString(R.string.insert_data_state) + state);
      } else {
        Logger.log(LuncherActivity.TAG, activity.getString(R.string.list_no_update));
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Only failures reach the activity, as message 5 with 0L; a successful run posts nothing.
      activity.sendToHandler(5, 0L);
    }

  }
}
