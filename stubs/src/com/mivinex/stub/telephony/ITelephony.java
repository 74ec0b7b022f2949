/*
 * Imitates the old hidden telephony interface, but Stub.asInterface ignores the binder apart from
 * its null check and binds to the current application instead. Call-state queries go to
 * TelephonyManager and answering or hanging up goes to TelecomManager. Each request is also logged
 * in a shared static list, which the platform interface lacks.
 */
package com.mivinex.stub.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the device's telephony service, com.android.internal.telephony.ITelephony of old
 * Android: the calls endCall, answerRingingCall, isRinging and isOffhook that SDK 35's ITelephony
 * no longer has. It lives under its own name because a class named like the platform one is
 * shadowed at run time by the framework's copy. The calls go to the Android TelephonyManager
 * (call state) and TelecomManager (answer, hang up) of the running application, so they work on
 * Robolectric's telephony; endCall answers from the call state, as a device does.
 */
public class ITelephony {

    /** What the device was asked to do, in order ("answerRingingCall", "endCall"), as the device's log shows it. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final Context context;

    ITelephony(Context context) {
        this.context = context;
    }

    /** Like ITelephony.Stub: asInterface of the "phone" binder gives the service, null gives null. */
    public static class Stub {
        public static ITelephony asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new ITelephony(ActivityThread.currentApplication());
        }
    }

    private TelephonyManager telephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private TelecomManager telecomManager() {
        return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    }

    public boolean isRinging() throws RemoteException {
        return telephonyManager().getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    public boolean isOffhook() throws RemoteException {
        return telephonyManager().getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    public void answerRingingCall() throws RemoteException {
        requests.add("answerRingingCall");
        telecomManager().acceptRingingCall();
    }

    /** Ends a ringing or off-hook call: true when there was one to end, false when idle. */
    public boolean endCall() throws RemoteException {
        requests.add("endCall");
        boolean inCall = telephonyManager().getCallState() != TelephonyManager.CALL_STATE_IDLE;
        telecomManager().endCall();
        return inCall;
    }
}
