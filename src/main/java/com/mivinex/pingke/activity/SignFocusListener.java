package com.mivinex.pingke.activity;

import android.text.TextUtils;
import android.view.View;

import com.mivinex.pingke.statistics.StatisticsAgent;

class SignFocusListener implements View.OnFocusChangeListener{

	final PersonalActivity activity;

	SignFocusListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When focus is lost with a sign typed and no sign stored yet, this adds 30 charisma and 10
		// gold. Once signContent is non-empty, it is skipped.
		if (!hasFocus && TextUtils.isEmpty(activity.profile.signContent) && !TextUtils.isEmpty(activity.signEdit.getText())) {
			activity.profile.uCharisma += 30L;
			activity.profile.goldCoin += 10L;
			activity.profile.signContent = activity.signEdit.getText().toString();
			activity.goldText.setText(String.valueOf(activity.profile.goldCoin));
			activity.mIsDataChanged = true;
			activity.refreshCoinCount();
			StatisticsAgent.reportPageView(activity, "change_sign");
		}
	}
}
