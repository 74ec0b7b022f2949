/*
 * Turns telephony broadcasts into CallService requests that show caller information and, once a
 * call ends, record it. onReceive handles the new outgoing call action directly. It routes the
 * first phone-state action to dealWithCdmaCallState, using TelephonyManager's state, and the
 * second to dealWithGsmCallState, using a state read by reflection. The handlers share call data
 * through CallSettings: an outgoing call or a ring stores the call type (0 outgoing, 1 incoming,
 * -1 none) and the number. Idle reads these back, resets them and starts CallService with
 * KEY_DOWNLOAD_ACTION. Several device models take separate branches, and some paths sleep on the
 * receiving thread while waiting for a number.
 */
package com.mivinex.plugin.call.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mivinex.plugin.call.CallPlugin;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.util.AppUtil;
import com.mivinex.plugin.call.common.util.CallInfoProvider;
import com.mivinex.plugin.call.common.util.ProductIds;
import com.mivinex.plugin.call.number.PhoneNumberReader;
import com.mivinex.plugin.call.callshow.CallShowManager;
import com.mivinex.plugin.call.records.CallInfoDatabase;
import com.mivinex.plugin.call.service.CallService;

import java.io.IOException;
import java.lang.reflect.Method;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneStateReceiver.class.getName();
    private Context             appContext;
    /**
     * Number read back from CallSettings at idle and sent with the record request; it is cleared
     * afterwards only when it was non-empty.
     */
    public String               cachedNumber;
    /**
     * Scratch copy of the stored call type, reused by the idle and off-hook branches.
     */
    private int                 callType;
    /**
     * Static, so unlike the instance fields it is shared by every receiver instance. The CDMA
     * off-hook branch sets it and idle clears it; while it is set, a ring or another off-hook only
     * dismisses the display instead of starting a new one.
     */
    private static boolean      callInProgress = false;
    /**
     * Incoming number found while ringing; it is stored in CallSettings before the service starts.
     */
    public String               pendingNumber;
    public String               phoneNumber;
    /**
     * 0 for outgoing and 1 for incoming when building the record request; at off-hook it briefly
     * holds the stored call type instead.
     */
    public int                  inOrOutFlag;
    private TelephonyManager    telephonyManager;



    /**
     * 清除logcat日志
     */
    private void clearLogcat() {
        try {
            // exec returns once the process has started; only an IOException from starting it is
            // caught, and the exit status is never checked.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Outgoing-call path used at off-hook on models matching CHIP_OMAP_SS. It marks the call
     * outgoing, takes the number from the intent or from PhoneNumberReader, and starts CallService
     * with that number and the incoming flag false.
     */
    private void handleCallIntent(Intent intent, Context context) {
        String action = intent.getAction();
        // Set before the switch check, so even with outgoing display off the stored type is 0 and
        // idle will look up the outgoing number.
        CallSettings.getInstance(appContext).setCallType(0);

        // The switch reads as 1 when never set, so display is on by default; a value of 0 stops
        // CallService and ends the method here.
        if (CallSettings.getInstance(context).getOutgoingSwitch(1) == 0) {
            context.stopService(new Intent(context, CallService.class));
            return;
        } else {
            phoneNumber = intent.getStringExtra(ProductIds.EXTRA_PHONE_NUMBER);
            if (phoneNumber == null) {
                try {
                    // Blocks the thread delivering the broadcast for 500 ms before asking
                    // PhoneNumberReader; any exception, including an interrupt, leaves the number
                    // null.
                    Thread.sleep(500);
                    /**
                     * 取出电话号码
                     */
                    phoneNumber = PhoneNumberReader.getPhoneNumber(appContext, CallInfoProvider.getModel());
                } catch (Exception e) {
                    e.printStackTrace();
                    phoneNumber = null;
                }
                // With no number, the stored call state is reset to none, so idle sends no record.
                if (TextUtils.isEmpty(phoneNumber)) {
                    CallSettings.getInstance(appContext).setCallType(-1);
                    CallSettings.getInstance(appContext).setOutgoingNumber("");
                    CallSettings.getInstance(appContext).setIncomingNumber("");
                    return;
                } else {
                    phoneNumber = AppUtil.stripCountryCode(phoneNumber);
                }
            }
            // Numbers from the intent and from the reader both pass through stripCountryCode here
            // before being sent.
            phoneNumber = AppUtil.stripCountryCode(phoneNumber);
            try {
                Intent nCallIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(ProductIds.KEY_PHONE_NUMBER, phoneNumber);
                bundle.putBoolean(ProductIds.KEY_IS_INCOMING, false);
                nCallIntent.putExtras(bundle);
                // The service receives the triggering broadcast's action here; KEY_DOWNLOAD_ACTION
                // is sent only from the idle branches.
                nCallIntent.setAction(action);
                nCallIntent.setClass(context, CallService.class);
                context.startService(nCallIntent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drives caller display for the first phone-state action. Idle ends the call and requests the
     * record, ringing starts incoming display, and off-hook either marks a call in progress or, on
     * some devices, starts outgoing display.
     */
    public void dealWithCdmaCallState(Context context, Intent intent, int callState) {
        Logger.debug(TAG, "dealWithCDMA nCallState==>" + callState);
        switch (callState) {
        case TelephonyManager.CALL_STATE_IDLE:
            // notifyState codes used in this receiver: 1 for a new outgoing call, 7 for ringing, 3
            // for off-hook and 2 for idle.
            CallPlugin.getInstance(appContext).notifyState(2);
            callInProgress = false;
            CallShowManager.getInstance(context).dismiss(false);
            clearLogcat();
            // A missing type reads as 1, so anything but 0, including the reset value -1, takes
            // the incoming branch; after a reset that number is empty and no record is sent.
            callType = CallSettings.getInstance(context).getCallType(1);
            if (callType == 0) {
                cachedNumber = CallSettings.getInstance(context).getOutgoingNumber("");
                inOrOutFlag = 0;
            } else {
                cachedNumber = CallSettings.getInstance(context).getIncomingNumber("");
                inOrOutFlag = 1;
            }
            // The reset happens only after the values above are read, so the next call starts with
            // no type or numbers.
            CallSettings.getInstance(context).setCallType(-1);
            CallSettings.getInstance(context).setOutgoingNumber("");
            CallSettings.getInstance(context).setIncomingNumber("");
            // The ring counts as muted when the flag was never set; after a 100 ms pause the flag
            // is cleared and the ring stream is unmuted, so it is not left muted after the call.
            if (CallSettings.getInstance(context).isRingMuted(true)) {
                SystemClock.sleep(100);
                CallSettings.getInstance(context).setRingMuted(false);
                ((AudioManager) context.getSystemService(ProductIds.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_RING, false);
            }

            // Only a known number produces a record request; the fields are then cleared so the
            // next call cannot reuse them.
            if (!TextUtils.isEmpty(cachedNumber)) {
                try {
                    Intent addIntent = new Intent();
                    Bundle addBundle = new Bundle();
                    addBundle.putString(ProductIds.KEY_PHONE_INFO, cachedNumber);
                    addBundle.putInt(ProductIds.KEY_IN_OR_OUT_FLAG, inOrOutFlag);
                    addIntent.putExtras(addBundle);
                    addIntent.setAction(ProductIds.KEY_DOWNLOAD_ACTION);
                    addIntent.setClass(context, CallService.class);
                    context.startService(addIntent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                callInProgress = false;
                clearLogcat();
                pendingNumber = "";
                cachedNumber = "";
                phoneNumber = "";
            }
            break;
        case TelephonyManager.CALL_STATE_RINGING:
            CallPlugin.getInstance(appContext).notifyState(7);
            // A ring while a call is already off-hook only dismisses the display and starts
            // nothing.
            if (callInProgress) {
                CallShowManager.getInstance(context).dismiss(true);
            } else if (!CallInfoProvider.getModel().toLowerCase().contains(ProductIds.DEVICE_MODEL_3GC101)) {
                CallShowManager.getInstance(context).dismiss(true);

                if (CallSettings.getInstance(context).getIncomingSwitch(1) == 0) {
                    context.stopService(new Intent(context, CallService.class));
                    return;
                } else {
                    pendingNumber = intent.getStringExtra(ProductIds.EXTRA_INCOMING_NUMBER);

                    if (pendingNumber == null) {
                        try {
                            // With no number in the intent, this waits 1000 ms on Hisense devices
                            // and 500 ms elsewhere, blocking this thread, and then asks
                            // PhoneNumberReader.
                            if (CallInfoProvider.getManufacturer().toLowerCase().contains(ProductIds.MANUFACTURER_HISENSE)) {
                                SystemClock.sleep(1000);
                            } else {
                                SystemClock.sleep(500);
                            }
                            pendingNumber = PhoneNumberReader.getPhoneNumber(appContext, CallInfoProvider.getModel());
                        } catch (Exception e) {
                            e.printStackTrace();
                            pendingNumber = null;
                        }
                        if (TextUtils.isEmpty(pendingNumber)) {
                            CallSettings.getInstance(appContext).setCallType(-1);
                            CallSettings.getInstance(appContext).setOutgoingNumber("");
                            CallSettings.getInstance(appContext).setIncomingNumber("");
                            return;
                        }
                    }
                    // Type 1 and the stripped number are stored before the service starts, so idle
                    // can build the incoming record from them.
                    pendingNumber = AppUtil.stripCountryCode(pendingNumber);
                    CallSettings.getInstance(appContext).setCallType(1);
                    CallSettings.getInstance(appContext).setIncomingNumber(pendingNumber);
                    try {
                        Intent inCallIntent = new Intent();
                        Bundle inBundle = new Bundle();
                        inBundle.putString(ProductIds.KEY_PHONE_NUMBER, pendingNumber);
                        inBundle.putBoolean(ProductIds.KEY_IS_INCOMING, true);
                        inCallIntent.putExtras(inBundle);
                        inCallIntent.setClass(context, CallService.class);
                        context.startService(inCallIntent);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            CallPlugin.getInstance(appContext).notifyState(3);
            // Models matching CHIP_OMAP_SS take the outgoing path only when the stored type is not
            // incoming; a missing type reads as -1.
            if (CallInfoProvider.getModel().contains(ProductIds.CHIP_OMAP_SS)) {
                // An answered incoming call keeps its type and number for the record at idle.
                if (CallSettings.getInstance(appContext).getCallType(-1) != 1) {
                    handleCallIntent(intent, context);
                }
            } else {
                // A second off-hook while a call is in progress only dismisses the display.
                if (callInProgress) {
                    CallShowManager.getInstance(context).dismiss(true);
                } else {
                    // A missing type reads as 0, so an unknown call is treated as outgoing here.
                    inOrOutFlag = CallSettings.getInstance(appContext).getCallType(0);

                    // Only blacklisted devices start outgoing display at off-hook; on other
                    // devices this branch just marks the call in progress.
                    if (AppUtil.isBlacklistedDevice() && inOrOutFlag == 0) {
                        if (CallSettings.getInstance(context).getOutgoingSwitch(1) == 0) {
                            context.stopService(new Intent(context, CallService.class));
                            return;
                        } else {

                            phoneNumber = intent.getStringExtra(ProductIds.EXTRA_PHONE_NUMBER);

                            // On these models onReceive saved the number in CallSettings instead
                            // of starting the service, so it is read back here and replaces the
                            // intent value.
                            if (CallInfoProvider.getModel().toLowerCase().contains(ProductIds.DEVICE_MODEL_XT882) || CallInfoProvider.getModel().toLowerCase().contains(ProductIds.DEVICE_MODEL_XT928)) {
                                phoneNumber = CallSettings.getInstance(context).getOutgoingNumber(null);
                            }
                            // Unlike in handleCallIntent, exceptions from this sleep and lookup
                            // are not caught here; onReceive's try around this handler catches
                            // them.
                            if (phoneNumber == null) {
                                SystemClock.sleep(1000);
                                phoneNumber = PhoneNumberReader.getPhoneNumber(appContext, CallInfoProvider.getModel());
                            }

                            // Returning here, or at the switch check above, leaves callInProgress
                            // false.
                            if (TextUtils.isEmpty(phoneNumber)) {
                                return;
                            } else {
                                phoneNumber = AppUtil.stripCountryCode(phoneNumber);

                                try {
                                    Intent outCallIntent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // Only this path trims the number before sending it.
                                    bundle.putString(ProductIds.KEY_PHONE_NUMBER, phoneNumber.trim());
                                    bundle.putBoolean(ProductIds.KEY_IS_INCOMING, false);
                                    outCallIntent.putExtras(bundle);
                                    outCallIntent.setClass(context, CallService.class);
                                    context.startService(outCallIntent);
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Reached on every other path through this branch, so the next ring or
                    // off-hook counts as a call in progress until idle.
                    callInProgress = true;
                }
            }
            break;
        }

    }

    /**
     * Handles the second phone-state action and never starts caller display. Idle requests the
     * record as the CDMA path does, ringing only notifies, and off-hook notes an outgoing call as
     * the off-hook type. A state of -1 from a failed reflective read matches no case and does
     * nothing.
     */
    public void dealWithGsmCallState(Context context, Intent intent, int callState) {
        Logger.verbose(TAG, "dealWithGSM nCallState==>" + callState);
        switch (callState) {
        case TelephonyManager.CALL_STATE_IDLE:
            CallPlugin.getInstance(appContext).notifyState(2);
            CallShowManager.getInstance(context).dismiss(false);
            // Uses the same read-then-reset order as the CDMA idle branch and also resets the
            // off-hook type. There is no logcat clear or ring unmute here, and callInProgress is
            // cleared only when a record is sent.
            callType = CallSettings.getInstance(appContext).getCallType(1);
            if (callType == 0) {
                cachedNumber = CallSettings.getInstance(appContext).getOutgoingNumber("");
                inOrOutFlag = 0;
            } else {
                cachedNumber = CallSettings.getInstance(appContext).getIncomingNumber("");
                inOrOutFlag = 1;
            }
            CallSettings.getInstance(appContext).setCallType(-1);
            CallSettings.getInstance(appContext).setOutgoingNumber("");
            CallSettings.getInstance(appContext).setIncomingNumber("");
            CallSettings.getInstance(appContext).setOffhookCallType(-1);
            if (!TextUtils.isEmpty(cachedNumber)) {
                try {
                    Intent addIntent = new Intent();
                    Bundle addBundle = new Bundle();
                    addBundle.putString(ProductIds.KEY_PHONE_INFO, cachedNumber);
                    addBundle.putInt(ProductIds.KEY_IN_OR_OUT_FLAG, inOrOutFlag);
                    addIntent.putExtras(addBundle);
                    addIntent.setAction(ProductIds.KEY_DOWNLOAD_ACTION);
                    addIntent.setClass(context, CallService.class);
                    context.startService(addIntent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                callInProgress = false;
                clearLogcat();
                pendingNumber = "";
                cachedNumber = "";
                phoneNumber = "";
            }
            break;
        case TelephonyManager.CALL_STATE_RINGING:
            CallPlugin.getInstance(appContext).notifyState(7);
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            CallPlugin.getInstance(appContext).notifyState(3);
            // A missing type reads as 1, so only a stored outgoing type sets the off-hook type to
            // 0.
            callType = CallSettings.getInstance(appContext).getCallType(1);
            if (callType == 0) {
                CallSettings.getInstance(appContext).setOffhookCallType(0);
            }
            break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept for the handlers and handleCallIntent, which read settings through appContext.
        appContext = context;

        // In airplane mode every broadcast is ignored, including idle, so stored call data stays
        // in CallSettings until a later idle.
        if (AppUtil.isAirplaneModeOn(context)) {
            return;
        } else {
            CallPlugin.getInstance(appContext).initPlugin();
            String action = intent.getAction();
            telephonyManager = (TelephonyManager) context.getSystemService(ProductIds.SERVICE_PHONE);

            Logger.debug(TAG, "action==>" + action);
            // The outgoing action is handled completely here and returns before the incoming
            // switch check.
            if (action.equalsIgnoreCase(ProductIds.ACTION_NEW_OUTGOING_CALL)) {
                CallPlugin.getInstance(appContext).notifyState(1);
                Logger.verbose(TAG, "onReceive, new outgoing call.");

                if (CallSettings.getInstance(context).getOutgoingSwitch(1) == 0) {
                    context.stopService(new Intent(context, CallService.class));
                } else {

                    // Type 0 is stored before the number is handled, so idle and off-hook treat
                    // the call as outgoing.
                    CallSettings.getInstance(appContext).setCallType(0);

                    final String model = CallInfoProvider.getModel().toLowerCase();
                    // On these models the raw number is saved for the off-hook branch and no
                    // service starts yet; other models strip the number and start CallService now.
                    if (model.contains(ProductIds.DEVICE_MODEL_XT882) || model.contains(ProductIds.DEVICE_MODEL_XT928)) {
                        phoneNumber = intent.getStringExtra(ProductIds.EXTRA_PHONE_NUMBER);
                        CallSettings.getInstance(appContext).setOutgoingNumber(phoneNumber);
                    } else {
                        phoneNumber = intent.getStringExtra(ProductIds.EXTRA_PHONE_NUMBER);
                        phoneNumber = AppUtil.stripCountryCode(phoneNumber);

                        try {
                            // 取号码信息分析和显示号码分析
                            Intent nCallIntent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString(ProductIds.KEY_PHONE_NUMBER, phoneNumber);
                            bundle.putBoolean(ProductIds.KEY_IS_INCOMING, false);
                            nCallIntent.putExtras(bundle);
                            nCallIntent.setAction(action);
                            nCallIntent.setClass(context, CallService.class);
                            context.startService(nCallIntent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }

            // If call plugin is off, try to dismiss the open call show

            if (CallSettings.getInstance(context).getIncomingSwitch(1) == 0) {
                // Reached when incoming display is off: both phone-state actions stop here, so
                // even idle does not run, and stored call data is neither recorded nor reset.
                Logger.info(TAG, "call plugin come call is clese");
                CallShowManager.getInstance(context).dismiss(true);
                // Re-ranks this app's own entry, as the ADJUST_ORDER broadcast does.
                CallInfoDatabase.getInstance(context).reniceApp(context.getPackageName());
                return;
            }

            // Stays -1 if the state read fails, and the GSM handler matches no case for -1.
            int nCallState = -1;

            if (action.equalsIgnoreCase(ProductIds.ACTION_PHONE_STATE)) {
                try {
                    // 获取当前电话的状态
                    nCallState = telephonyManager.getCallState();
                    // Passes TelephonyManager's current state rather than any state carried in the
                    // intent; any exception thrown by the handler is caught here.
                    dealWithCdmaCallState(context, intent, nCallState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equalsIgnoreCase(ProductIds.ACTION_PHONE_STATE_2)) {
                String model = CallInfoProvider.getModel().toLowerCase();

                // These models ignore the second phone-state action entirely.
                if (model.contains(ProductIds.DEVICE_MODEL_XT882) || model.contains(ProductIds.DEVICE_MODEL_XT928)) {
                    return;
                } else {
                    // 通过反射获取通话状态
                    try {
                        // getDefault is looked up as a no-argument method and invoked on a plain
                        // Object receiver, which Java ignores if the method is static.
                        // getCallState's result is parsed from its string form, so any missing
                        // class or method, or a failed parse, leaves the state at -1.
                        Object secondaryManager = new Object();
                        Class secondaryManagerClass = Class.forName(ProductIds.SECONDARY_TELEPHONY_MANAGER_CLASS);
                        Method getDefault = secondaryManagerClass.getDeclaredMethod(ProductIds.METHOD_GET_DEFAULT);
                        getDefault.setAccessible(true);
                        secondaryManager = getDefault.invoke(secondaryManager);
                        Method getCallState = secondaryManagerClass.getDeclaredMethod(ProductIds.METHOD_GET_CALL_STATE);
                        Object result = getCallState.invoke(secondaryManager);
                        nCallState = Integer.parseInt(result.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Called even after a failed read, where a state of -1 makes the call do
                    // nothing.
                    dealWithGsmCallState(context, intent, nCallState);
                }
            }
        }
    }
}
