package com.mivinex.plugin.call;

import static com.mivinex.plugin.call.PhoneCalls.callState;
import static com.mivinex.plugin.call.PhoneCalls.find;
import static com.mivinex.plugin.call.PhoneCalls.overlay;
import static com.mivinex.plugin.call.PhoneCalls.picture;
import static com.mivinex.plugin.call.PhoneCalls.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.mivinex.pingke.AppStart;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.model.vo.ImageInfo;
import com.mivinex.plugin.call.receiver.UninstallAppReceiver;
import com.mivinex.plugin.call.records.CallInfoDatabase;
import com.mivinex.plugin.call.records.CallShowInfoStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The plug-in's own jobs: its order among the sibling apps, the user's own picture, lazy mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallPluginTest {
    Application app;
    CallPlugin plugin;

    @Before
    public void phone() throws Exception {
        app = PhoneCalls.phone();
        plugin = CallPlugin.getInstance(app);
        AppStart.settle(1500);
    }

    /** The shared table of the sibling apps: packet=priority, highest first. */
    static List<String> order() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory()
                + "/SZCallShow/database/appcommon.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select packet, priority from CallPluginInfo order by priority desc", null);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "=" + c.getString(1));
        }
        c.close();
        db.close();
        return rows;
    }

    void broadcast(Intent intent, long millis) throws Exception {
        if (intent.getData() == null) {
            app.sendBroadcast(intent);
        } else {
            // Robolectric registers manifest receivers by their actions alone, so a broadcast with data
            // (package:...) finds none; the receiver is given it as the system would
            new UninstallAppReceiver().onReceive(app, intent);
        }
        AppStart.settle(millis);
    }

    @Test
    public void initRecordsTheServersOrderAndSiblingPackagesDecideWhoShows() throws Exception {
        assertEquals("[com.prirara.call=4.0]", order().toString());
        CallSettings settings = CallSettings.getInstance(app);
        assertEquals(1, settings.getIncomingSwitch(0));

        // a sibling with a higher priority is installed: this app's show goes off
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.hongda.ccd";
        shadowOf(app.getPackageManager()).installPackage(sibling);
        CallInfoDatabase.getInstance(app).insertApp("ccd", "com.hongda.ccd", 5f);
        broadcast(new Intent("com.mivinex.action.ADJUST_ORDER"), 500);
        assertEquals(0, settings.getIncomingSwitch(1));
        assertEquals(0, settings.getOutgoingSwitch(1));

        // it is removed again: its row goes and this app shows again
        shadowOf(app.getPackageManager()).deletePackage("com.hongda.ccd");
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.hongda.ccd")), 500);
        assertEquals("[com.prirara.call=4.0]", order().toString());
        assertEquals(1, settings.getIncomingSwitch(0));

        // a package added: after a few seconds the order is asked again and adjusted
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.huimao.bobo")), 8000);
        List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent.add(i.getAction() + (i.hasExtra("addPackage") ? ":" + i.getStringExtra("addPackage") : ""));
        }
        assertTrue(sent.toString(), sent.contains("com.mivinex.action.ADD_ORDER:com.huimao.bobo"));
        assertTrue(sent.toString(), sent.contains("com.mivinex.action.ADJUST_ORDER"));
        assertEquals("[com.prirara.call=4.0]", order().toString());
    }

    @Test
    public void ownPictureAndSignAreStoredAndUploaded() throws Exception {
        File downloaded = picture(app, 40, 30);
        assertTrue(plugin.setMyPhotobooth("4999", "http://desk.app-backend.example/upload/img/4999.png",
                downloaded.getPath(), "first sign", "0", ""));
        CallShowInfoStore store = new CallShowInfoStore(app);
        assertEquals(downloaded.getPath(), store.getMyShowInfo().imgPath);

        // a new picture: uploaded, then set with the sign
        File photo = picture(app, 50, 30);
        String id = plugin.setCallShow("777", "", "second sign", photo.getPath());
        assertNotNull(id);
        assertTrue(AppStart.lastReceived("/upload/cbUploadServlet").startsWith("MID=777\nFile=<"));
        assertTrue(AppStart.server().received("/avatar/" + id).get(0).contains("TXT=second sign"));
        ImageInfo mine = store.getMyShowInfo();
        assertEquals(id, mine.pid);
        assertEquals("second sign", mine.sign);
        assertEquals(photo.getPath(), mine.imgPath);

        // the sign alone: the picture stays, its address as the server holds it
        assertEquals(id, plugin.setCallShow("777", id, "third sign", null));
        mine = store.getMyShowInfo();
        assertEquals("third sign", mine.sign);
        assertEquals(photo.getPath(), mine.imgPath);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("call_show_plgin.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select imgUrl from callShowInfo where phoneNum = 'myphone'", null);
        assertTrue(c.moveToFirst());
        assertEquals("http://desk.app-backend.example/upload/img/" + id + ".png", c.getString(0));
        c.close();
        db.close();
    }

    @Test
    public void lazyModeShowsThePacksPicturesUntilSwitchedOff() throws Exception {
        plugin.onLazyModel("brand", 1000L, "lazy", new File("stubs/server/data/themes/T1001.zip").getAbsolutePath());
        AppStart.settle(1500);
        assertTrue(plugin.isUseTheme("lazy"));
        assertEquals(1000L, CallSettings.getInstance(app).getLazyModelTime());

        // after a call the pack's list is fetched and its pictures downloaded
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13800001111");
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        AppStart.settle(9000);

        // a caller without a picture of their own is shown one of the pack's
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13800002222");
        BitmapDrawable shown = (BitmapDrawable) find(shown(overlay()), ImageView.class).getDrawable();
        assertEquals(240, shown.getBitmap().getWidth());
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");

        plugin.offLazyModel();
        assertEquals(-1L, CallSettings.getInstance(app).getLazyModelTime());
        assertFalse(plugin.isUseTheme("lazy"));
    }
}
