/*
 * Static helpers that a test chains together: server() and device() set up the network stub and
 * the bound download service, launch() or run() start activities, and settle() drives the main
 * looper, queued services and real worker threads until the screens have loaded. Started
 * activities and services are read back from the Robolectric Application shadow, so each helper
 * consumes what it reads and later calls see only newer requests. State shared between tests lives
 * in static fields here and in the plug-in's singletons, which freshProcess() clears.
 */
package com.mivinex.pingke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivinex.pingke.activity.LuncherActivity;
import com.mivinex.pingke.appwidget.fragment.MainTabsPage;
import com.mivinex.pingke.service.DownloadTaskService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.ReplacementServer;

/**
 * The start: the app as Android runs it, under Robolectric. The Application comes from the manifest (Robolectric
 * creates it), LuncherActivity is launched, and each activity that a screen starts is launched in turn. Each
 * screen reached is saved as a PNG to target/screens/ and its name printed.
 */
public final class AppStart {

    /** A provider of another app on the phone (contacts, media): each test's one overrides what the app calls. */
    public abstract static class Provider extends ContentProvider {
        /**
         * onCreate returns true so the provider counts as loaded; the other methods return null or
         * report 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Static, so one server is shared by every test in the same JVM.
     */
    private static ReplacementServer server;
    private static Service downloads;

    /** The replacement server on 127.0.0.1:80, where stubs/hosts points the code's host names. */
    public static ReplacementServer server() throws IOException {
        if (server == null) {
            try {
                // Started with stubs/server/data as its data folder.
                server = ReplacementServer.start(80, new File("stubs/server/data"));
            } catch (BindException alreadyRunning) {
                // started on its own (README): the app talks to that one
            }
        }
        // After a BindException the field stays null, so null is returned and the next call tries
        // to bind again.
        return server;
    }

    /** The device state a phone has: external storage mounted; a bound service answers with its binder. */
    public static void device() {
        // Reported as mounted, so code that checks the storage state goes on as it would on a
        // phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // This one created instance serves both bindService and, through startServices, the start
        // requests.
        Service service = Robolectric.buildService(DownloadTaskService.class).create().get();
        downloads = service;
        // Any bindService to this component gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadTaskService.class),
                service.onBind(new Intent(app, DownloadTaskService.class)));
    }

    /** Runs each service that the app asked the system to start. */
    public static void startServices() throws ClassNotFoundException {
        Intent intent;
        // Drains the queue of start requests; a request made while one is running is picked up in
        // the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (type.isInstance(downloads)) {       // one instance, as on a device: the bound one is started
                downloads.onStartCommand(intent, 0, 1);
                continue;
            }
            // Every other service gets a fresh instance per request, created and then started with
            // flags 0 and start id 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper, the services started and the app's worker threads, for about the given time. */
    public static void settle(long millis) throws ClassNotFoundException {
        // Each pass takes about 100 ms (50 ms of looper time plus 50 ms of sleep), so settle(1500)
        // makes about 15 passes; at least one pass always runs.
        long end = System.currentTimeMillis() + millis;
        do {
            startServices();
            // the device's clock goes on with the real one, so delayed messages come due
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt restores the flag and returns without the final idle.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Runs whatever is due on the looper once the time is up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new process: the plug-in's singletons keep the first Context they are given (an earlier test's
     * Application), so they are dropped and the Application's onCreate runs again.
     */
    public static void freshProcess() throws Exception {
        // For "common.prefs.CallSettings" the class
        // com.mivinex.plugin.call.common.prefs.CallSettings is loaded, and its static field
        // instance, whose type name ends with that string, is set to null; static String fields
        // such as TAG do not match and stay as they are.
        String[] singletons = {"CallPlugin", "callshow.CallShowManager", "callshow.ThemeStore", "common.prefs.CallSettings",
                "common.picture.PictureManager", "common.util.CallbackTimer", "common.util.InfoLoader",
                "common.util.PhoneAreaLookup", "hangup.TelephonyCallController", "records.CallInfoDatabase",
                "records.CallPluginDbHelper"};
        for (String name : singletons) {
            for (java.lang.reflect.Field f : Class.forName("com.mivinex.plugin.call." + name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().getName().endsWith(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // onCreate runs again on the same Application object, so the singletons are rebuilt with
        // it.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Launches an activity as the system would for this intent. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // setup() takes the activity through create, start, post-create, resume and visible.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the app asked the system to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Skips the activities started so far: what comes next is what the test's own step starts. */
    public static void forgetStarted() {
        // The body is empty: each nextStarted() call takes one entry off the queue.
        while (nextStarted() != null) {
            // started before this step
        }
    }

    /** MainTabsPage as the user opens it again, its lists loaded. */
    public static MainTabsPage tabs() throws ClassNotFoundException {
        MainTabsPage tabs = (MainTabsPage) launch(new Intent(RuntimeEnvironment.getApplication(), MainTabsPage.class));
        // Gives the list loads about 1.5 s of looper and worker time.
        settle(1500);
        return tabs;
    }

    /** The last body the server received at that path, or "". */
    public static String lastReceived(String path) throws IOException {
        List<String> bodies = server().received(path);
        return bodies.isEmpty() ? "" : bodies.get(bodies.size() - 1);
    }

    /**
     * Throws a ClassCastException if the view is not a TextView, and a NullPointerException if the
     * id is not found.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A finger put down and lifted at x, y. */
    public static void tap(View view, float x, float y) {
        // Both events share the same down time and the up event is stamped 50 ms later, so the
        // view sees a short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A w x h picture of one colour, written as PNG to the file. */
    public static File png(File file, int w, int h, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // The stream is closed in finally even when compress throws.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** The first launch of the device with this subscriber id (its own member on the server). */
    public static List<String> runAs(String device) throws Exception {
        // The subscriber id is set before run(), so the app reads it on its first launch.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSubscriberId(device);
        return run();
    }

    /** Launches LuncherActivity and follows each activity started; returns the names of the screens reached. */
    public static List<String> run() throws Exception {
        device();
        server();
        List<String> reached = new ArrayList<String>();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), LuncherActivity.class);
        // Dialog entries count toward the cap of 10, so at most 10 names are kept.
        while (next != null && reached.size() < 10) {
            // The latest dialog before the launch: a screen counts as having a dialog only if a
            // different one is showing afterwards.
            Dialog before = ShadowDialog.getLatestDialog();
            Activity activity = launch(next);
            // About 4 s for the screen's loads and for any activity it starts.
            settle(4000);
            String name = activity.getClass().getSimpleName();
            reached.add(name);
            save(activity.getWindow().getDecorView(), name);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                reached.add(name + ":dialog");
                save(dialog.getWindow().getDecorView(), name + "-dialog");
            }
            // One entry is taken per screen; any further queued entries wait for the next pass.
            next = nextStarted();
        }
        System.out.println("Screens reached: " + reached);
        return reached;
    }

    /** Draws a window's views into target/screens/NAME.png. */
    public static void save(View root, String name) throws IOException {
        // A window that is not laid out yet has size 0 and is skipped, since Bitmap.createBitmap
        // rejects sizes of zero.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // An existing file of the same name is overwritten.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * Only static helpers; the class is never instantiated.
     */
    private AppStart() {
    }
}
