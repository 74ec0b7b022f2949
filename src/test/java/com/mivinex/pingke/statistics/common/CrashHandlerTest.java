/*
 * Checks the crash handler that start-up installs: a crash on a background thread while offline is
 * written under the app's error directory, and once connectivity returns it is sent to the error
 * endpoint and the file removed. The second test withholds the phone-state permission and expects
 * the report to arrive all the same.
 */
package com.mivinex.pingke.statistics.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.mivinex.pingke.AppStart;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job: an uncaught exception while offline is kept as an error record and uploaded when the network is back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashHandlerTest {

    @Test
    public void crashIsKeptOfflineAndSentWithTheNetwork() throws Exception {
        AppStart.run();
        Application app = RuntimeEnvironment.getApplication();
        // Start-up must have made the handler the default one, or the crash thread's exception
        // would not reach it.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept to restore later, then cleared so the crash happens with no
        // connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        crash("crash under test");
        File errors = new File(AppConfig.cacheDir + app.getPackageName() + "/error");
        assertTrue(errors.exists());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The app learns of the restored network through the connectivity broadcast, which is sent
        // explicitly here.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppStart.settle(2500);
        String error = AppStart.lastReceived("/statistics/error.json");
        // The body must carry the FID field, the crash message and the name of the activity that
        // was open.
        assertTrue(error, error.contains("\"FID\":3845") && error.contains("crash under test")
                && error.contains("\"DATA\":[{\"OPOI\":\"com.mivinex.pingke.activity.LuncherActivity\""));
        assertFalse(errors.exists());
    }

    @Test
    public void crashIsSentWhenThePhoneStateIsWithheld() throws Exception {
        AppStart.run();
        Application app = RuntimeEnvironment.getApplication();
        // Restored in finally so other tests read the phone state again.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        try {
            crash("crash without phone state");
        } finally {
            shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(true);
        }
        // No settle follows the crash, so the report is expected at the server at once.
        String error = AppStart.lastReceived("/statistics/error.json");
        assertTrue(error, error.contains("crash without phone state"));
    }

    /** An uncaught exception on a thread of the app, which the crash handler takes. */
    private static void crash(final String message) throws InterruptedException {
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException(message);
            }
        });
        crashing.start();
        // join returns only after the thread has died, which is after its uncaught exception was
        // passed to the handler.
        crashing.join();
    }
}
