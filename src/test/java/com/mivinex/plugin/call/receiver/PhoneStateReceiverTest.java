/*
 * Follows the call show through whole calls as the telephony broadcasts play them: ringing opens a
 * window with the caller's name, number, place, sign and picture, the slide control answers or
 * ends the call through the stub telephony service, and idle leaves a call-back screen that later
 * closes on its own. Further tests cover outgoing calls and their switch, the record and server
 * rewards kept at call end, a waiting call during an answered one, a model whose off-hook takes
 * another route, and the ring muted on refuse and restored when the line goes idle.
 */
package com.mivinex.plugin.call.receiver;

import static com.mivinex.plugin.call.PhoneCalls.CALLER;
import static com.mivinex.plugin.call.PhoneCalls.callState;
import static com.mivinex.plugin.call.PhoneCalls.find;
import static com.mivinex.plugin.call.PhoneCalls.overlay;
import static com.mivinex.plugin.call.PhoneCalls.picture;
import static com.mivinex.plugin.call.PhoneCalls.shown;
import static com.mivinex.plugin.call.PhoneCalls.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.plugin.call.CallPlugin;
import com.mivinex.plugin.call.PhoneCalls;
import com.mivinex.plugin.call.appwidget.view.IOSSlideView;
import com.mivinex.plugin.call.records.CallRecordStore;
import com.mivinex.stub.telephony.ITelephony;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

/** The call show during calls, as the telephony system's broadcasts drive it (PhoneStateReceiver, CallService). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStateReceiverTest {
    Application app;

    @Before
    public void phone() throws Exception {
        app = PhoneCalls.phone();
        AppStart.settle(500);
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (View v : views(root)) {
            // Only shown text views count, so labels hidden in the current state stay out of the
            // list.
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /**
     * One event at a time, at half the view's height, with the same down and event time; x picks
     * where on the slide track it lands.
     */
    static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void incomingCallShowsTheCallerAndAnswersAndHangsUp() throws Exception {
        // the caller has set a picture and sign on the server; this phone's own differ; the phone is on Wi-Fi
        assertNotNull(CallPlugin.getInstance(app).setCallShow(CALLER, "", "Hello from Beijing",
                picture(app, 60, 40).getPath()));
        // This phone's own picture is 30 wide and the caller's, set just above, 60 wide, so the
        // width shown tells which one the window used.
        CallPlugin.getInstance(app).setMyPhotobooth("1", "", picture(app, 30, 20).getPath(), "mine", "0", "");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        ((ShadowWifiInfo) Shadow.extract(wifi)).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        AppStart.settle(2000);
        View root = shown(overlay());
        AppStart.save(root, "call-incoming");
        List<String> texts = texts(root);
        // The name from the contacts provider, the number, its place, the caller's sign from the
        // server and a button label must all be visible.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Zhang San", CALLER, "北京", "Hello from Beijing", "免提")));
        BitmapDrawable picture = (BitmapDrawable) find(root, ImageView.class).getDrawable();
        assertEquals(60, picture.getBitmap().getWidth());

        IOSSlideView slide = find(root, IOSSlideView.class);
        touch(slide, MotionEvent.ACTION_DOWN, slide.getWidth() * 0.4f); // the track beside the block: no drag
        touch(slide, MotionEvent.ACTION_MOVE, slide.getWidth() * 0.8f);
        touch(slide, MotionEvent.ACTION_UP, slide.getWidth() * 0.8f);
        // A drag that did not start on the block sends nothing to the stub.
        assertTrue(ITelephony.requests.isEmpty());
        // Starting 20 px in, on the block, and dragging to 80% of the width answers the call.
        touch(slide, MotionEvent.ACTION_DOWN, 20);
        touch(slide, MotionEvent.ACTION_MOVE, slide.getWidth() * 0.8f);
        touch(slide, MotionEvent.ACTION_UP, slide.getWidth() * 0.8f);
        assertEquals(Arrays.asList("answerRingingCall"), ITelephony.requests);

        // A tap 15 px from the right end, without a drag, ends the call.
        touch(slide, MotionEvent.ACTION_DOWN, slide.getWidth() - 15);
        touch(slide, MotionEvent.ACTION_UP, slide.getWidth() - 15);
        assertEquals(Arrays.asList("answerRingingCall", "endCall"), ITelephony.requests);
        root = shown(overlay());                                   // the call ended: call back or close
        assertTrue(texts(root).contains("回拨"));
        // The view with id 10008 closes the call-back screen, after which no overlay remains.
        root.findViewById(10008).performClick();
        assertNull(overlay());
    }

    @Test
    public void outgoingCallShowsTheDialledNumberWhenTheSwitchAllowsIt() throws Exception {
        Intent dial = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        dial.putExtra(Intent.EXTRA_PHONE_NUMBER, "01012345678");
        app.sendBroadcast(dial);
        AppStart.settle(2000);
        View root = shown(overlay());
        assertTrue(texts(root).toString(), texts(root).containsAll(Arrays.asList("01012345678", "北京")));
        // An outgoing call gets no slide control, as there is nothing to answer.
        assertNull(find(root, IOSSlideView.class));
        root.findViewById(10004).performClick();
        assertNull(overlay());

        // The second flag of setShowSwitch governs the outgoing show: with it false, the same dial
        // opens no window.
        CallPlugin.getInstance(app).setShowSwitch(true, false);
        app.sendBroadcast(dial);
        AppStart.settle(2000);
        assertNull(overlay());
    }

    @Test
    public void callEndKeepsTheRecordAndRewardsTheCall() throws Exception {
        // The app is started so a member id exists to read the charm and call counts for.
        AppStart.run();
        long mid = PreferenceHelper.getMid(app);
        long charm = AppStart.server().charm(mid);   // the member is this device's: earlier tests may have rewarded it
        // Both counts are read before the calls, so the test checks the increase rather than
        // absolute values.
        long calls = AppStart.server().callCount(mid);
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, CALLER);
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        View root = overlay();
        assertTrue(texts(root).toString(), texts(root).contains("回拨"));
        // The call-back screen closes by itself within this wait.
        AppStart.settle(9000);
        assertNull(overlay());

        assertTrue(new CallRecordStore(app).loadRecords().containsKey(CALLER));

        // a second call, answered; a waiting call rings during it: no show covers the call
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "01012345678");
        callState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, "01012345678");
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        assertNull(overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        AppStart.settle(1000);

        // The two finished calls together add 20 charm and 2 to the count, and the local person
        // row must match the server.
        assertEquals(charm + 20, AppStart.server().charm(mid));
        assertEquals(calls + 2, AppStart.server().callCount(mid));
        com.mivinex.pingke.model.vo.Person person = new com.mivinex.pingke.database.PersonTableHelper(app).findByMid(mid);
        assertEquals(charm + 20, person.uCharisma);
        assertEquals(calls + 2, person.callCount);
    }

    @Test
    public void answeredCallOnTheOmapChipKeepsItsRecord() throws Exception {
        ShadowBuild.setModel("OMAP_SS");                            // its off-hook goes through the outgoing-call path
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, CALLER);
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        AppStart.settle(1000);
        // The record is kept even though this model's answered call took the other path.
        assertTrue(new CallRecordStore(app).loadRecords().containsKey(CALLER));
    }

    @Test
    public void switchedOffShowsNothingAndAMutedRingIsRestored() throws Exception {
        // Both switches off: ringing opens no window.
        CallPlugin.getInstance(app).setShowSwitch(false, false);
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        assertNull(overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");

        CallPlugin.getInstance(app).setShowSwitch(true, true);
        ShadowBuild.setBrand("lge");                               // a phone whose refuse goes through the headset key
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ring volume starts above zero so that muting and restoring can be told apart.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        View slide = find(shown(overlay()), IOSSlideView.class);
        // The same right-end tap now refuses a ringing call, which mutes the ring stream while it
        // rings.
        touch(slide, MotionEvent.ACTION_DOWN, slide.getWidth() - 15);
        touch(slide, MotionEvent.ACTION_UP, slide.getWidth() - 15);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        // Going idle lifts the mute again.
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
    }
}
