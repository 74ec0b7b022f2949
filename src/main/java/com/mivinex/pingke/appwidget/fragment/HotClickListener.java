/*
 * Opens ThemeDetailActivity for the hot style under a tapped home tile, passing its serverId as
 * styleDetailId. Tile ids hot_1 to hot_4 map to indices 0 to 3 of HomePage.hotStyles. An index is
 * used only when the list is long enough, so a tap on a tile without a style does nothing.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.content.Intent;
import android.view.View;

import com.prirara.call.R;
import com.mivinex.pingke.activity.ThemeDetailActivity;
import com.mivinex.pingke.model.vo.StyleDetail;

class HotClickListener implements View.OnClickListener {
	final HomePage home;

	HotClickListener(HomePage home) {
		this.home = home;
	}

	public void openDetail(StyleDetail style) {
		Intent intent = new Intent(home.getActivity(),
				ThemeDetailActivity.class);
		intent.putExtra("styleDetailId", style.serverId);
		home.getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (home.hotStyles != null && home.hotStyles.size() > 0) {
			int id = v.getId();
			if (id == R.id.hot_1) {
				openDetail(home.hotStyles.get(0));
			} else if (id == R.id.hot_2 && home.hotStyles.size() > 1) {
				openDetail(home.hotStyles.get(1));
			} else if (id == R.id.hot_3 && home.hotStyles.size() > 2) {
				openDetail(home.hotStyles.get(2));
			} else if (id == R.id.hot_4 && home.hotStyles.size() > 3) {
				openDetail(home.hotStyles.get(3));
			}
		}
	}
}
