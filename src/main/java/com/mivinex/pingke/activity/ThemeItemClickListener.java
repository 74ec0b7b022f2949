/*
 * An item click shows a loading dialog, then builds the preview for styleDetail on a separate
 * thread through ThemePreviewLauncher. Nothing happens when styleDetail is null.
 */
package com.mivinex.pingke.activity;

import android.view.View;
import android.widget.AdapterView;

import com.prirara.call.R;
import com.mivinex.pingke.common.util.DialogManager;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {

  final ThemeDetailActivity activity;

  ThemeItemClickListener(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    if (activity.styleDetail != null) {
      DialogManager.getInstance().showProgress(activity,
          activity.getString(R.string.loading_theme), false);
      Thread t = new Thread(activity.new ThemePreviewLauncher(activity.styleDetail));
      // As a daemon thread, it does not keep the process alive on its own.
      t.setDaemon(true);
      t.start();
    }
  }
}
