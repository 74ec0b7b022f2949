/*
 * On click, queues DressStyleTask to apply a style zip from a fixed external-storage path in lazy
 * mode, and also requests a preview of that same zip, which DressPreviewCallback shows.
 */
package com.mivinex.plugin.call;

import android.os.Environment;
import android.view.View;

import com.mivinex.plugin.call.common.util.TaskExecutor;

class DressClickListener implements View.OnClickListener {
	final MainActivity activity;

	DressClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String zipPath = Environment.getExternalStorageDirectory() + "/load_test/dress.zip";
		TaskExecutor.getInstance().executeSerial(new DressStyleTask(this, zipPath));
		CallPlugin.getInstance(activity).getPreviewStyle(zipPath, null, new DressPreviewCallback(this));
	}
}
