/*
 * Logs the preview of the fixed theme and, if the view is not null, makes it the activity's whole
 * content; a null view keeps the current screen.
 */
package com.mivinex.plugin.call;

import android.view.View;

import com.mivinex.plugin.call.common.log.Logger;

class IosPreviewCallback implements CallPlugin.PreviewCallback {
	final IosStyleClickListener listener;

	IosPreviewCallback(IosStyleClickListener listener) {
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
