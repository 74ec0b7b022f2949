/*
 * Handles a choice from the colour popup: it shows the colour as the swatch background, hides the
 * hint, stores the colour on the activity and in the profile, and marks the data as changed.
 */
package com.mivinex.pingke.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.mivinex.pingke.appwidget.view.ColorPickerPopup.OnColorSelectedListener;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.statistics.StatisticsAgent;

class ColorSelectListener implements OnColorSelectedListener{

	final PersonalActivity activity;

	ColorSelectListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onColorSelected(View view, String colorStr) {
		StatisticsAgent.reportPageView(activity, "change_love_color");
		Logger.debug("maple", "PersonalActivity->OnPopItemClick, colorStr : " + colorStr);
		// Color.parseColor throws IllegalArgumentException for an unrecognised colour string, and
		// then none of the later steps run.
		activity.favColorView.setBackgroundColor(Color.parseColor(colorStr));
		activity.favColorHintText.setVisibility(View.GONE);
		activity.favColor = colorStr;
		// This check runs before favoriteColor is overwritten, so the 30 charisma bonus comes only
		// with the first colour; later picks find a non-empty value.
		if (TextUtils.isEmpty(activity.profile.favoriteColor)) {
			activity.profile.uCharisma += 30L;
			activity.refreshCoinCount();
		}
		activity.profile.favoriteColor = colorStr;
		activity.mIsDataChanged = true;
	}
}
