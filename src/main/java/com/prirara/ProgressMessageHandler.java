/*
 * Handles messages from ProgressTimerTask on the handler's thread. A what of 0 shows the integer
 * in obj as a percent, 1 hides the progress layout and resets the text to 0%, and 7 shows a long
 * toast taken from the data bundle.
 */
package com.prirara;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ProgressMessageHandler extends Handler {

	final VfnapcNativeActivity activity;

	ProgressMessageHandler(VfnapcNativeActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (msg.obj != null) {
				Integer p = (Integer) msg.obj;
				activity.progressText.setText(p + "%");
			}
			break;
		case 1:
			activity.progressLayout.setVisibility(View.GONE);
			activity.progressText.setText("0%");
			break;
		// Any other what value matches no case and is ignored.
		case 7:
			if (msg.getData() != null) {
				String toast = msg.getData().getString("toast");
				// Toast text that is blank or only whitespace is dropped.
				if (toast != null && (!toast.trim().equals(""))) {
					Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
