/*
 * Drives the update offer end to end against the replacement server: the server is told which
 * version to offer and whether it is forced, then the app is started or the download dialog is
 * opened directly, and each dialog is checked through its views. A forced update ends by handing
 * the APK to the installer and calling System.exit, so downloadUntilExit installs a
 * SecurityManager that turns that exit into an exception whose message the tests compare. Tests
 * that change the shared server put it back in finally blocks, so one test's offer or transfer
 * mode does not meet the next.
 */
package com.mivinex.pingke.statistics;

import static com.mivinex.pingke.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.appwidget.fragment.MainTabsPage;
import com.mivinex.pingke.statistics.upload.model.LogRecord;
import com.prirara.call.R;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/**
 * Job: the statistics config offers an update; the optional one can be declined (then the tabs run the Xiaomi
 * reminder), the forced one cannot: it downloads the APK with progress and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateManagerTest {

    @Test
    public void optionalUpdateDeclinedForcedUpdateInstalled() throws Exception {
        ReplacementServer server = AppStart.server();
        // The brand is set before start-up because declining on this brand is what leads to the
        // reminder dialog checked below.
        ShadowBuild.setBrand("Xiaomi");
        // The arguments are the version and the forced flag as text; "false" makes this first
        // offer one that can be declined.
        server.offerUpdate("1.0.1.3", "false");
        try {
            // run() returns the screens opened, in order; the last entry is the update dialog
            // opened over the tabs at start-up.
            assertEquals(Arrays.asList("LuncherActivity", "MainTabsPage", "MainTabsPage:dialog"), AppStart.run());
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("版本：1.0.1.3", text(update, R.id.version_no));
            update.findViewById(R.id.update_cancel).performClick();
            // The dialog shown after the decline is the reminder, recognised by its select_box
            // view.
            AppStart.settle(300);
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.select_box)); // the Xiaomi reminder

            server.offerUpdate("1.0.1.3", "true");
            AppStart.tabs();
            update = ShadowDialog.getLatestDialog();
            // A forced offer relabels the cancel button, checked here against the text the test
            // expects on it.
            assertEquals("退出", text(update, R.id.update_cancel));
            update.findViewById(R.id.update_ok).performClick();
            Dialog download = ShadowDialog.getLatestDialog();
            // The download dialog's cancel button is disabled, so a forced download cannot be
            // stopped part way.
            assertFalse(download.findViewById(R.id.update_download_cancel).isEnabled());
            // The end of the download is seen through the exit that follows the installer start;
            // "no exit" would mean the settle time passed without it.
            assertEquals("installer then exit", downloadUntilExit());
            assertTrue(text(download, R.id.update_message).endsWith("100%"));
            // The installer intent is ACTION_VIEW with the package-archive MIME type, and its data
            // path is the saved file, which must hold all 167 bytes.
            Intent installer = AppStart.nextStarted();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertEquals(167, new File(installer.getData().getPath()).length());
        } finally {
            server.offerUpdate("1.0", "false");
        }
    }

    @Test
    public void failedDownloadSaysSoClosesTheDialogAndGoesOn() throws Exception {
        AppStart.server();
        AppStart.device();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager manager = UpdateManager.getInstance();
        manager.init(activity, forcedUpdate("http://download.example/android/app_android_V9.9.apk"));  // not there: 404
        final boolean[] finished = {false};
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        manager.setListener(() -> finished[0] = true);
        manager.showForceUpdateDialog(activity);
        Dialog download = ShadowDialog.getLatestDialog();
        // After the failed download the test expects the fail toast, the dialog dismissed and the
        // listener called; without that call finished[0] stays false.
        AppStart.settle(1500);
        assertEquals(activity.getString(R.string.update_fail_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(download.isShowing());
        assertTrue(finished[0]);
    }

    @Test
    public void downloadWithoutALengthIsInstalled() throws Exception {
        ReplacementServer server = AppStart.server();
        AppStart.device();
        // Chunked responses carry no Content-Length, so the download has no total size to count
        // towards and must still complete and reach the installer.
        server.sendFilesChunked(true);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            UpdateManager manager = UpdateManager.getInstance();
            manager.init(activity, forcedUpdate("http://download.example/android/app_android_V1.0.1.3_5000.apk"));
            manager.showForceUpdateDialog(activity);
            assertEquals("installer then exit", downloadUntilExit());
            assertEquals(167, new File(AppStart.nextStarted().getData().getPath()).length());
        } finally {
            server.sendFilesChunked(false);
        }
    }

    /**
     * Builds the record init() reads for a forced offer: key holds the version, value the download
     * URL and description the forced flag as text.
     */
    private static LogRecord forcedUpdate(String url) {
        LogRecord record = new LogRecord();
        record.key = "1.0.1.3";
        record.type = 167;
        record.value = url;
        record.description = "true";
        return record;
    }

    /** Runs the download; the install's System.exit(0) is stopped (JDK 17 still lets a test set a SecurityManager). */
    @SuppressWarnings("removal")
    private static String downloadUntilExit() throws Exception {
        System.setSecurityManager(new SecurityManager() {
            // Every permission is allowed so the app and the test framework run as they would
            // without a manager; only the exit check refuses.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("installer then exit");
            }
        });
        try {
            // An exit during the settle surfaces here as the SecurityException checkExit throws,
            // and its message is returned to the caller.
            AppStart.settle(3000);
            return "no exit";
        } catch (SecurityException exit) {
            return exit.getMessage();
        } finally {
            // Removed in finally so nothing after this method has its exits refused.
            System.setSecurityManager(null);
        }
    }
}
