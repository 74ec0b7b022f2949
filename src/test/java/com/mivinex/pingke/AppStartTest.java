/*
 * Drives the app's launch through AppStart.run, which returns the names of the screens reached, in
 * order, and checks the result against the stored member id read with PreferenceHelper.getMid. The
 * first test launches twice within one test, so the second run sees the id stored by the first.
 * The second test removes the active network before launching. It then follows the dialog's
 * positive button to the intent that was started.
 */
package com.mivinex.pingke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.mivinex.pingke.common.util.PreferenceHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the first launch registers with the server and opens the tabs; a second launch goes
 * straight there. Offline, the first launch asks for the network settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstLaunchRegistersAndOpensTheTabs() throws Exception {
        // This is a first launch, since nothing is stored yet, so this run is the one that
        // registers.
        List<String> reached = AppStart.run();
        assertEquals(Arrays.asList("LuncherActivity", "MainTabsPage"), reached);
        long mid = PreferenceHelper.getMid(RuntimeEnvironment.getApplication());
        // A positive id shows that registration stored one. When nothing was stored, the offline
        // test reads -1.
        assertTrue(mid > 0);

        // The second run reaches the same two screens, and the id below must be unchanged, so a
        // relaunch reuses the stored id and does not register again.
        assertEquals(Arrays.asList("LuncherActivity", "MainTabsPage"), AppStart.run());
        assertEquals(mid, PreferenceHelper.getMid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void firstLaunchWithoutNetworkAsksForTheNetworkSettings() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the launcher stops at its dialog instead of reaching the
        // tabs.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<String> reached = AppStart.run();
        assertEquals(Arrays.asList("LuncherActivity", "LuncherActivity:dialog"), reached);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settle lets the click's work run before the next started intent is read.
        AppStart.settle(100);
        Intent settings = AppStart.nextStarted();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        // Nothing was registered while offline, so the id is still -1.
        assertEquals(-1L, PreferenceHelper.getMid(RuntimeEnvironment.getApplication()));
    }
}
