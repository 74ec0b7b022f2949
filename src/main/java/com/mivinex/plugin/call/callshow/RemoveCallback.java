/*
 * Timer callback armed by scheduleAutoRemove; it releases the call screen when the 8000 ms timeout
 * fires.
 */
package com.mivinex.plugin.call.callshow;

import com.mivinex.plugin.call.common.util.CallbackTimer;

class RemoveCallback implements CallbackTimer.TimeoutListener {
    final CallShowManager manager;
    
    RemoveCallback(CallShowManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onTimeout() {
        manager.release();
    }
}
