/*
 * Relays download messages to a StyleListFragment on the thread whose Looper was current when this
 * Handler was built, because the no-argument Handler constructor binds to that Looper. arg1
 * carries the row position and arg2 the percent.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final StyleListFragment outer;

    MessageHandler(StyleListFragment fragment) {
        super();
        outer = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 9 to 13 equal the fragment's msgProgress through msgPercent and are passed on
        // unchanged as msgType; any other code is ignored.
        switch (msg.what) {
            case 9:
                StyleListFragment.showProgress(outer, msg.arg1, msg.arg2, 9);
                break;
            case 10:
                StyleListFragment.showProgress(outer, msg.arg1, msg.arg2, 10);
                break;
            case 11:
                StyleListFragment.showProgress(outer, msg.arg1, msg.arg2, 11);
                break;
            case 12:
                StyleListFragment.showProgress(outer, msg.arg1, msg.arg2, 12);
                break;
            case 13:
                StyleListFragment.showProgress(outer, msg.arg1, msg.arg2, 13);
                break;
            default:
                break;
        }
    }
}
