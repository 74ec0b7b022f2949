/*
 * Completes an asynchronous preview on the handler's thread. It reads the image path and style
 * name from the message bundle, builds a theme view from the preview directory, and passes it to
 * the PreviewCallback held in obj.
 */
package com.mivinex.plugin.call;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.mivinex.plugin.call.callshow.CallShowManager;
import com.mivinex.plugin.call.common.UrlConfig;

class PreviewHandler extends Handler {
	final CallPlugin plugin;

	PreviewHandler(CallPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String imgpath = msg.getData().getString("imgpath");
		String stylepath = msg.getData().getString("stylename");
		// With an empty style name, the message is dropped and the callback never fires.
		if (!TextUtils.isEmpty(stylepath)) {
			CallPlugin.PreviewCallback callback = (CallPlugin.PreviewCallback) msg.obj;
			String path = UrlConfig.StylePaths.getPreviewDir(plugin.context);
			View view = CallShowManager.getInstance(plugin.context).createThemeView(imgpath, path, stylepath);
			if (callback != null) {
				callback.onViewReady(view);
			}
		}
	}
}
