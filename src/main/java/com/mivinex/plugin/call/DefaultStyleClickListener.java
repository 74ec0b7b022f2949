/*
 * Switches lazy mode off through the plugin singleton when the default-style button is clicked.
 */
package com.mivinex.plugin.call;

import android.view.View;

class DefaultStyleClickListener implements View.OnClickListener {
	final MainActivity activity;

	DefaultStyleClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CallPlugin.getInstance(activity).offLazyModel();
	}
}
