/*
 * Maps clicks on the like_1 to like_5 views to the first five entries of styleList and reopens
 * ThemeDetailActivity for the chosen style.
 */
package com.mivinex.pingke.activity;

import android.content.Intent;
import android.view.View;

import com.prirara.call.R;
import com.mivinex.pingke.model.vo.StyleDetail;

class StyleDetailClickListener implements View.OnClickListener {

  final ThemeDetailActivity activity;

  StyleDetailClickListener(ThemeDetailActivity activity) {
    this.activity = activity;
  }

  public void openStyleDetail(StyleDetail detail) {
    Intent intent = new Intent(activity, ThemeDetailActivity.class);
    // CLEAR_TOP together with the finish() below puts the new detail screen in place of this one
    // rather than above it. The new screen reads the style from the styleDetailId extra.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("styleDetailId", detail.serverId);
    activity.startActivity(intent);
    activity.finish();
  }

  @Override
  public void onClick(View v) {

    // Each index is checked against the list size, so a like_3 click with only two styles does
    // nothing. A like_1 click only needs a non-empty list.
    if (activity.styleList != null && activity.styleList.size() > 0) {
      int id = v.getId();
      if (id == R.id.like_1) {
        openStyleDetail(activity.styleList.get(0));
      } else if (id == R.id.like_2 && activity.styleList.size() > 1) {
        openStyleDetail(activity.styleList.get(1));
      } else if (id == R.id.like_3 && activity.styleList.size() > 2) {
        openStyleDetail(activity.styleList.get(2));
      } else if (id == R.id.like_4 && activity.styleList.size() > 3) {
        openStyleDetail(activity.styleList.get(3));
      } else if (id == R.id.like_5 && activity.styleList.size() > 4) {
        openStyleDetail(activity.styleList.get(4));
      }
    }
  }
}
