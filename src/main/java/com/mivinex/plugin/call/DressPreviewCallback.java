/*
 * Logs the preview view and, when it is not null, replaces the activity's whole content with it; a
 * null view leaves the current screen unchanged.
 */
package com.mivinex.plugin.call;

import android.view.View;

import com.mivinex.plugin.call.common.log.Logger;

class DressPreviewCallback implements CallPlugin.PreviewCallback {
	final DressClickListener listener;

	DressPreviewCallback(DressClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onViewReady(View view) {
		Logger.warn(listener.activity.className, "view==>" + view);
		if (view != null) {
			listener.activity.setContentView(view);
		}
	}
}
