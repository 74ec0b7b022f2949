/*
 * Exercises the call plug-in through its public methods in the process PhoneCalls.phone() builds:
 * the shared table of sibling apps and the show switches it decides, the user's own picture and
 * sign with their uploads, lazy mode with a theme pack, and the pieces the call show reads, namely
 * file downloads, the info-list parser, the area lookup and the contact name lookup. Set-up gets
 * the plug-in from getInstance and lets its start-up work settle, and results are read back from
 * the SQLite files, the settings and the requests the server received.
 */
package com.mivinex.plugin.call;

import static com.mivinex.plugin.call.PhoneCalls.callState;
import static com.mivinex.plugin.call.PhoneCalls.find;
import static com.mivinex.plugin.call.PhoneCalls.overlay;
import static com.mivinex.plugin.call.PhoneCalls.picture;
import static com.mivinex.plugin.call.PhoneCalls.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.mivinex.pingke.AppStart;
import com.mivinex.plugin.call.common.http.HttpManager;
import com.mivinex.plugin.call.common.prefs.CallSettings;
import com.mivinex.plugin.call.common.protocol.InfoListTreaty;
import com.mivinex.plugin.call.common.util.PhoneAreaLookup;
import com.mivinex.plugin.call.model.vo.CallShowData;
import com.mivinex.plugin.call.model.vo.ImageInfo;
import com.mivinex.plugin.call.receiver.UninstallAppReceiver;
import com.mivinex.plugin.call.records.CallInfoDatabase;
import com.mivinex.plugin.call.records.CallShowInfoStore;
import com.mivinex.plugin.call.records.ContactNameResolver;
import com.mivinex.plugin.call.records.LazyInfoDao;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/**
 * The plug-in's own jobs: its order among the sibling apps, the user's own picture, lazy mode, and what the call
 * show reads (downloads, info list, place, name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallPluginTest {
    /**
     * Both set before each test: the fresh application from phone() and the plug-in got for it.
     */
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
        // The database is on external storage, where the sibling apps share it, and is opened
        // read-only to see what they wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory()
                + "/SZCallShow/database/appcommon.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select packet, priority from CallPluginInfo order by priority desc", null);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            // Each row reads as packet=priority, with the priority coming back as text such as
            // "4.0".
            rows.add(c.getString(0) + "=" + c.getString(1));
        }
        c.close();
        db.close();
        return rows;
    }

    /**
     * Sends the intent and then lets millis pass for the work it starts.
     */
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
        // After start-up only this app is in the table, at 4.0, and the incoming switch read with
        // 0 is on.
        assertEquals("[com.prirara.call=4.0]", order().toString());
        CallSettings settings = CallSettings.getInstance(app);
        assertEquals(1, settings.getIncomingSwitch(0));

        // a sibling with a higher priority is installed: this app's show goes off
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.hongda.ccd";
        // The sibling must be both installed and in the table, with 5 above this app's 4.
        shadowOf(app.getPackageManager()).installPackage(sibling);
        CallInfoDatabase.getInstance(app).insertApp("ccd", "com.hongda.ccd", 5f);
        // On ADJUST_ORDER the app compares the priorities; with 5 above 4, both switches read 0
        // afterwards.
        broadcast(new Intent("com.mivinex.action.ADJUST_ORDER"), 500);
        assertEquals(0, settings.getIncomingSwitch(1));
        assertEquals(0, settings.getOutgoingSwitch(1));

        // it is removed again: its row goes and this app shows again
        shadowOf(app.getPackageManager()).deletePackage("com.hongda.ccd");
        // This broadcast carries package data, so broadcast() hands it to the receiver, which
        // drops the sibling's row; with only this app left, the switch is back to 1.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.hongda.ccd")), 500);
        assertEquals("[com.prirara.call=4.0]", order().toString());
        assertEquals(1, settings.getIncomingSwitch(0));

        // a package added: after a few seconds the order is asked again and adjusted
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.huimao.bobo")), 8000);
        List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Each sent intent is listed as its full action string, followed by a colon and the
            // addPackage extra when present, as in ADD_ORDER's action then ":" then the package.
            sent.add(i.getAction() + (i.hasExtra("addPackage") ? ":" + i.getStringExtra("addPackage") : ""));
        }
        assertTrue(sent.toString(), sent.contains("com.mivinex.action.ADD_ORDER:com.huimao.bobo"));
        assertTrue(sent.toString(), sent.contains("com.mivinex.action.ADJUST_ORDER"));
        assertEquals("[com.prirara.call=4.0]", order().toString());
    }

    @Test
    public void aSiblingWithATwoDigitPriorityComesFirst() throws Exception {
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.hongda.ccd";
        shadowOf(app.getPackageManager()).installPackage(sibling);
        CallInfoDatabase.getInstance(app).insertApp("ccd", "com.hongda.ccd", 10f);   // 10.0 above this app's 4.0
        broadcast(new Intent("com.mivinex.action.ADJUST_ORDER"), 500);
        // The two-digit value makes the outcome depend on a numeric comparison: compared as text,
        // "10.0" would order below "4.0".
        assertEquals(0, CallSettings.getInstance(app).getIncomingSwitch(1));
    }

    @Test
    public void ownPictureAndSignAreStoredAndUploaded() throws Exception {
        // setMyPhotobooth gets a picture already on disk with its server URL, and the stored own
        // info then points at the local path.
        File downloaded = picture(app, 40, 30);
        assertTrue(plugin.setMyPhotobooth("4999", "http://desk.app-backend.example/upload/img/4999.png",
                downloaded.getPath(), "first sign", "0", ""));
        CallShowInfoStore store = new CallShowInfoStore(app);
        assertEquals(downloaded.getPath(), store.getMyShowInfo().imgPath);

        // a new picture: uploaded, then set with the sign
        File photo = picture(app, 50, 30);
        // An empty id with a file path means a new picture: it is uploaded, and the id returned is
        // the server's.
        String id = plugin.setCallShow("777", "", "second sign", photo.getPath());
        assertNotNull(id);
        // The upload body starts with the member id and then the file part; the sign goes in a
        // separate request to the avatar path of the new id.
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
        // The own entry is the row keyed 'myphone'; its imgUrl is built from the new id in the
        // server's image address form.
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
        // The pack is a zip from the stub server's data, and 1000 is the lazy-mode time read back
        // below.
        plugin.onLazyModel("brand", 1000L, "lazy", new File("stubs/server/data/themes/T1001.zip").getAbsolutePath());
        AppStart.settle(1500);
        assertTrue(plugin.isUseTheme("lazy"));
        assertEquals(1000L, CallSettings.getInstance(app).getLazyModelTime());

        // after a call the pack's list is fetched and its pictures downloaded
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13800001111");
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
        // A long wait so the list fetch and all picture downloads finish before the next call
        // rings.
        AppStart.settle(9000);

        // a caller without a picture of their own is shown one of the pack's
        callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13800002222");
        // This caller set no picture, so the image 240 px wide can only come from the pack.
        BitmapDrawable shown = (BitmapDrawable) find(shown(overlay()), ImageView.class).getDrawable();
        assertEquals(240, shown.getBitmap().getWidth());
        callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");

        // Switching off stores -1 as the time and drops the lazy theme.
        plugin.offLazyModel();
        assertEquals(-1L, CallSettings.getInstance(app).getLazyModelTime());
        assertFalse(plugin.isUseTheme("lazy"));
    }

    @Test
    public void aLazyPictureWhoseFileIsGoneIsNotShown() throws Exception {
        LazyInfoDao lazy = new LazyInfoDao(app);
        lazy.insertImage(1, "http://files.example/lazy/1.png", "", "0");
        // The path names a file never written, so picking yields an entry without a path rather
        // than one that points at nothing.
        lazy.updateImagePath(1, new File(app.getFilesDir(), "deleted.png").getPath());
        assertNull(lazy.pickImageToShow().imgPath);
    }

    @Test
    public void clearingTheLazyPicturesAlsoClearsThoseAfterAPendingOne() throws Exception {
        LazyInfoDao lazy = new LazyInfoDao(app);
        lazy.insertImage(1, "http://files.example/lazy/1.png", "", "0");          // not downloaded yet
        lazy.insertImage(2, "http://files.example/lazy/2.png", "", "0");
        File downloaded = picture(app, 20, 10);
        lazy.updateImagePath(2, downloaded.getPath());
        // Image 1 has no path yet; clearing must go past it to image 2, delete its file and leave
        // nothing pending.
        lazy.clearAllImages();
        assertFalse(downloaded.exists());
        assertTrue(lazy.getPendingDownloads().isEmpty());
    }

    /** Downloads path from a file host that sends the body chunked (no Content-Length), or gzipped under /gzip/. */
    static byte[] download(final byte[] body, String path) throws Exception {
        // The gzipped copy is made up front so the handler can send either form.
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(packed);
        gzip.write(body);
        gzip.close();
        final byte[] gz = packed.toByteArray();
        // Port 0 lets the system pick a free port, read back below through getAddress().
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {
            boolean zipped = ex.getRequestURI().getPath().startsWith("/gzip/");
            if (zipped) {
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // The zipped response carries its exact compressed length, so only the plain one is
            // sent without a Content-Length.
            ex.sendResponseHeaders(200, zipped ? gz.length : 0);   // 0: chunked
            OutputStream out = ex.getResponseBody();
            out.write(zipped ? gz : body);
            out.close();
        });
        files.start();
        try {
            // The file goes into a pictures directory under the app's files; a null path fails the
            // test before any bytes are read.
            String saved = HttpManager.getInstance().downloadFile("http://127.0.0.1:" + files.getAddress().getPort()
                    + path, new File(RuntimeEnvironment.getApplication().getFilesDir(), "pictures").getPath());
            assertNotNull(saved);
            return Files.readAllBytes(new File(saved).toPath());
        } finally {
            // stop(0) ends the server at once, also when the download failed.
            files.stop(0);
        }
    }

    @Test
    public void aPictureSentWithoutALengthIsKept() throws Exception {
        byte[] png = Files.readAllBytes(picture(app, 40, 30).toPath());
        // The saved bytes must equal the PNG exactly, so nothing is cut off or added when no
        // length is given.
        assertArrayEquals(png, download(png, "/plain/a.png"));
    }

    @Test
    public void aPictureSentGzippedIsKeptDecoded() throws Exception {
        byte[] png = Files.readAllBytes(picture(app, 40, 30).toPath());
        // For the /gzip/ path, equal bytes mean the body was decompressed before it was saved.
        assertArrayEquals(png, download(png, "/gzip/b.png"));
    }

    @Test
    public void everyEntryOfTheServersInfoListKeepsItsOwnValues() {
        // Two entries with different phones and ids, so any sharing of fields between parsed
        // entries shows up in the asserts.
        CallShowData data = new InfoListTreaty().parseResult("{\"RC\":0,\"INFO\":["
                + "{\"OPH\":\"13800001111\",\"IMGID\":\"11\"},{\"OPH\":\"13800002222\",\"IMGID\":\"22\"}]}");
        assertEquals("13800001111", data.getInfos().get(0).getPhone());
        assertEquals("11", data.getInfos().get(0).getImgId());
        assertEquals("13800002222", data.getInfos().get(1).getPhone());
    }

    @Test
    public void placeOfAMobileNumberWrittenWithTheCountryCode() {
        PhoneAreaLookup lookup = PhoneAreaLookup.getInstance(app);
        // With and without the plus, the country-code form must give the place the bare CALLER
        // number gets in the call tests.
        assertEquals("北京", lookup.getLocation("+8613910012345"));
        assertEquals("北京", lookup.getLocation("8613910012345"));
    }

    @Test
    public void placeOfAShortNumberStartingWithZero() {
        PhoneAreaLookup lookup = PhoneAreaLookup.getInstance(app);
        // Very short numbers starting with zero must fall back to the unknown-place text rather
        // than fail.
        assertEquals("未知地址", lookup.getLocation("0"));
        assertEquals("未知地址", lookup.getLocation("08"));
    }

    /** The old contacts store (android.provider.Contacts): it knows every number as Li Si. */
    public static class OldContacts extends AppStart.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"display_name", "number"});
            // The number in the row is the query URI's last path segment, so any number asked for
            // comes back as a match.
            c.addRow(new Object[] {"Li Si", uri.getLastPathSegment()});
            return c;
        }
    }

    @Test
    public void theNameFoundInTheOldContactsIsKept() {
        // Registered under the old store's "contacts" authority, so only a lookup through that
        // store finds the row.
        Robolectric.setupContentProvider(OldContacts.class, "contacts");
        ShadowBuild.setModel("MT810");                              // a model that reads the old contacts
        assertEquals("Li Si", ContactNameResolver.resolveName(app, "13800005555"));
    }
}
