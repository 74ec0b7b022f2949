/*
 * Keeps the sign field's hint and alignment in step with its text. An empty field with no stored
 * sign shows the bonus hint right-aligned; otherwise the text is left-aligned with no hint.
 */
package com.mivinex.pingke.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;

import com.prirara.call.R;

class SignTextWatcher implements TextWatcher{

	final PersonalActivity activity;

	SignTextWatcher(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// signContent is tested for null rather than for emptiness, so an empty stored sign still
		// takes the else branch and hides the hint.
		if (TextUtils.isEmpty(s.toString()) && activity.profile.signContent == null) {
			activity.signEdit.setHint(activity.getString(R.string.jia_coin10_meili30));
			activity.signEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		} else {
			activity.signEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			activity.signEdit.setHint(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
