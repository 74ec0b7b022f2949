package com.mivinex.plugin.call.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.plugin.call.CallPlugin;
import com.mivinex.plugin.call.appwidget.view.IOSSlideView;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.records.CallRecordStore;
import com.mivinex.stub.telephony.ITelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The call show during calls, as the telephony system's broadcasts drive it (PhoneStateReceiver, CallService). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStateReceiverTest {
    static final String CALLER = "13910012345";

    /** The phone's contacts: one person, found by number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME});
            if (uri.getLastPathSegment().equals(CALLER)) {
                c.addRow(new Object[] {"Zhang San"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    Application app;

    @Before
    public void phone() throws Exception {
        AppStart.device();
        AppStart.server();
        AppStart.freshProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ITelephony.requests.clear();
        AppStart.settle(500);
    }

    /** The system's call-state broadcast, with the state the TelephonyManager reports. */
    public static void callState(int state, String extraState, String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, extraState);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        AppStart.settle(1500);
    }

    public static View overlay() {
        View overlay = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            overlay = v.getClass().getName().endsWith("DecorView") ? overlay : v; // activities' windows aside
        }
        return overlay;
    }

    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static List<String> texts(View root) {
        List<View> all = new ArrayList<View>();
        collect(root, all);
        List<String> texts = new ArrayList<String>();
        for (View v : all) {
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        List<View> all = new ArrayList<View>();
        collect(root, all);
        for (View v : all) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    public static View shown(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2f, 0));
    }

    public static File picture(Context context, int w, int h) throws Exception {
        File f = new File(context.getFilesDir(), "me" + w + ".png");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff000000 | w * 0x10305);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    @Test
    public void incomingCallShowsTheCallerAndAnswersAndHangsUp() throws Exception {
        // the caller has set a picture and sign on the server; this phone's own differ; the phone is on Wi-Fi
        assertNotNull(CallPlugin.getInstance(app).setCallShow(CALLER, "", "Hello from Beijing",
                picture(app, 60, 40).getPath()));
        CallPlugin.getInstance(app).setMyPhotobooth("1", "", picture(app, 30, 20).getPath(), "mine", "0", "");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        ((ShadowWifiInfo) Shadow.extract(wifi)).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        AppStart.settle(2000);
        View root = shown(overlay());
        AppStart.save(root, "call-incoming");
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Zhang San", CALLER, "北京", "Hello from Beijing")));
        BitmapDrawable picture = (BitmapDrawable) find(root, ImageView.class).getDrawable();
        assertEquals(60, picture.getBitmap().getWidth());

        IOSSlideView slide = find(root, IOSSlideView.class);
        touch(slide, MotionEvent.ACTION_DOWN, slide.getWidth() * 0.4f); // the track beside the block: no drag
        touch(slide, MotionEvent.ACTION_MOVE, slide.getWidth() * 0.8f);
        touch(slide, MotionEvent.ACTION_UP, slide.getWidth() * 0.8f);
        assertTrue(ITelephony.requests.isEmpty());
        touch(slide, MotionEvent.ACTION_DOWN, 20);
        touch(slide, MotionEvent.ACTION_MOVE, slide.getWidth() * 0.8f);
        touch(slide, MotionEvent.ACTION_UP, slide.getWidth() * 0.8f);
        assertEquals(Arrays.asList("answerRingingCall"), ITelephony.requests);

        touch(slide, MotionEvent.ACTION_DOWN, slide.getWidth() - 15);
        touch(slide, MotionEvent.ACTION_UP, slide.getWidth() - 15);
        assertEquals(Arrays.asList("answerRingingCall", "endCall"), ITelephony.requests);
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
        assertNull(find(root, IOSSlideView.class));
        root.findViewById(10004).performClick();
        assertNull(overlay());

        CallPlugin.getInstance(app).setShowSwitch(true, false);
        app.sendBroadcast(dial);
        AppStart.settle(2000);
        assertNull(overlay());
    }

    @Test
    public void callEndKeepsTheRecordAndRewardsTheCall() throws Exception {
        AppStart.run();
        long mid = PreferenceHelper.getMid(app);
        long charm = AppStart.server().charm(mid);   // the member is this device's: earlier tests may have rewarded it
        long calls = AppStart.server().callCount(mid);
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        callState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, CALLER);
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        View root = overlay();
        assertTrue(texts(root).toString(), texts(root).contains("回拨"));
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

        assertEquals(charm + 20, AppStart.server().charm(mid));
        assertEquals(calls + 2, AppStart.server().callCount(mid));
        com.mivinex.pingke.model.vo.Person person = new com.mivinex.pingke.database.PersonTableHelper(app).findByMid(mid);
        assertEquals(charm + 20, person.uCharisma);
        assertEquals(calls + 2, person.callCount);
    }

    @Test
    public void switchedOffShowsNothingAndAMutedRingIsRestored() throws Exception {
        CallPlugin.getInstance(app).setShowSwitch(false, false);
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        assertNull(overlay());
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");

        CallPlugin.getInstance(app).setShowSwitch(true, true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        View slide = find(shown(overlay()), IOSSlideView.class);
        touch(slide, MotionEvent.ACTION_DOWN, slide.getWidth() - 15);
        touch(slide, MotionEvent.ACTION_UP, slide.getWidth() - 15);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
    }
}
