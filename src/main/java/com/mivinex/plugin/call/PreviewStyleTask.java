/*
 * Unpacks a style zip into the preview directory on the executor's thread. It then posts the image
 * path, the style entry name and the callback to previewHandler, so the view is built on that
 * handler's thread. It prints any exception, and in that case no message is sent.
 */
package com.mivinex.plugin.call;

import android.os.Bundle;
import android.os.Message;

import com.mivinex.plugin.call.common.UrlConfig;
import com.mivinex.plugin.call.common.util.ZipUtils;
import com.mivinex.plugin.call.model.vo.CallInfo;

class PreviewStyleTask implements Runnable {
    final CallPlugin plugin;
    private final String zipPath;
    private final CallInfo info;
    private final CallPlugin.PreviewCallback callback;

    PreviewStyleTask(CallPlugin plugin, String zipPath, CallInfo info, CallPlugin.PreviewCallback callback) {
        this.plugin = plugin;
        this.zipPath = zipPath;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The message is sent whether or not unzipFile reports success; only an exception
            // stops it, and then the callback never fires.
            ZipUtils.unzipFile(plugin.context, zipPath, UrlConfig.StylePaths.getPreviewDir(plugin.context));
            String name = ZipUtils.findJarEntryName(zipPath);
            Message msg = new Message();
            Bundle data = new Bundle();
            // These keys must match the ones PreviewHandler reads.
            data.putString("imgpath", info.picturePath);
            data.putString("stylename", name);
            msg.obj = callback;
            msg.setData(data);
            plugin.previewHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
