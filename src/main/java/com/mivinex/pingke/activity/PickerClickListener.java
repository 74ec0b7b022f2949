/*
 * Click handler that shows the activity's picker popup directly below the clicked view.
 */
package com.mivinex.pingke.activity;

import android.view.View;

class PickerClickListener implements View.OnClickListener{

	final PersonalActivity activity;

	PickerClickListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.picker.showBelow(v);
	}
}
