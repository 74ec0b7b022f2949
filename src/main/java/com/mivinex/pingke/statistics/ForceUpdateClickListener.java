/*
 * Handles the optional dialog's update button: it dismisses that dialog and opens the progress
 * dialog on the stored context, which starts the download.
 */
package com.mivinex.pingke.statistics;

import android.content.Context;
import android.view.View;

class ForceUpdateClickListener implements View.OnClickListener {
	private final Context context;

	ForceUpdateClickListener(UpdateManager owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	final UpdateManager owner;

	public void onClick(View view) {

		// 销毁对话框
		owner.dismissDialog();

		// 显示强制升级界面
		owner.showForceUpdateDialog(context);
	}
}
