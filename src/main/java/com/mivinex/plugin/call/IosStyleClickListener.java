/*
 * On click, queues IosStyleTask to apply a fixed theme zip and separately requests a preview; both
 * use the same literal path, so change them together.
 */
package com.mivinex.plugin.call;

import android.view.View;

import com.mivinex.plugin.call.common.util.TaskExecutor;

class IosStyleClickListener implements View.OnClickListener {
	final MainActivity activity;

	IosStyleClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		TaskExecutor.getInstance().executeSerial(new IosStyleTask(this));
		String zipPath = "/sdcard/load_test/iostheme.zip";
		CallPlugin.getInstance(activity).getPreviewStyle(zipPath, null, new IosPreviewCallback(this));
	}
}
