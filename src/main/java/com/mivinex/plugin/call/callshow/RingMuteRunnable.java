/*
 * Runs 3000 ms after release: if the stored ringing-mute flag is set, it unmutes the stream
 * through TelephonyCallController and clears the flag, so a later run does nothing.
 */
package com.mivinex.plugin.call.callshow;

import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.hangup.TelephonyCallController;

class RingMuteRunnable implements Runnable {
    final CallShowManager manager;
    
    RingMuteRunnable(CallShowManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        boolean isRingingMute = CallSettings.getInstance(manager.context).isRingingMute(true);
        Logger.info(manager.logTag, "isRingingMute==>" + isRingingMute);
        if (isRingingMute) {
            TelephonyCallController.getInstance(manager.context).unmuteStream();
            CallSettings.getInstance(manager.context).setRingingMute(false);
        }
    }
}
