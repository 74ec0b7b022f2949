/*
 * Runs the reminder check on the handler's thread when a message with what 1 arrives.
 * StatsRefreshCallback sends that message once the statistics finish.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.os.Handler;
import android.os.Message;

import com.mivinex.pingke.appwidget.view.dialog.XiaomiRemindManager;

/**
 * 消息处理的Handler
 */
class MainTabsHandler extends Handler {
    final MainTabsPage page;

    MainTabsHandler(MainTabsPage page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Any exception from the reminder is printed and swallowed, so message handling
                // keeps going.
                try {
                    new XiaomiRemindManager().showRemindIfNeeded(page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
