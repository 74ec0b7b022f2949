/*
 * Buys the current styleDetail with money type 0 for the stored mid. It shows a success toast when
 * HttpManager returns stats, then dismisses the progress dialog.
 */
package com.mivinex.pingke.activity;

import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.DialogManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.model.vo.UsageStats;

class BuyResultRunnable implements Runnable {

  final ThemeDetailActivity activity;

  BuyResultRunnable(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {

    long mid = PreferenceHelper.getMid(activity.getApplicationContext());
    try {
      UsageStats outstats = HttpManager.getInstance()
          .buyTheme(0, mid, activity.styleDetail.serverId);
      if (outstats != null) {
        Toast.makeText(activity.getApplicationContext(),
            activity.getString(R.string.buy_success), Toast.LENGTH_SHORT).show();
      }
      // Runs whether or not stats came back, but an exception from buyTheme skips it and leaves
      // the progress dialog showing.
      DialogManager.getInstance().dismissProgress();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
