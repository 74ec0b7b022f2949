/*
 * Connects the fragment to the bound download service. On connect it stores the binder as
 * fragment.downloadManager and registers fragment.callback under fragment.taskTag. Disconnect does
 * nothing, so downloadManager keeps its last value.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.service.DownloadTaskApi;

class StyleListServiceConnection implements ServiceConnection {
    final StyleListFragment fragment;

    StyleListServiceConnection(StyleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.verbose("berry", "StyleListFragment$mServiceConn->onServiceConnected");

        // The cast is outside the try, so a binder that is not a DownloadTaskApi throws here. In
        // that case downloadManager is never set.
        fragment.downloadManager = ((DownloadTaskApi) service);
        try {
            // If registration throws, the exception is only printed; downloadManager stays
            // assigned but gets no callbacks for this tag.
            fragment.downloadManager.setCallback(fragment.taskTag, fragment.callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
