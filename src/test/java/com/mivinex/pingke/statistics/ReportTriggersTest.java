/*
 * Sends the broadcasts the manifest's receivers listen for and reads the services they started
 * from the application shadow. An unlock starts the notification service, and network changes
 * start the download and notification services. A second test makes one start throw as the
 * platform does in the background, then checks that later network changes still start both
 * services. A change to the report interval setting must update StatisticsAgent.reportInterval at
 * once.
 */
package com.mivinex.pingke.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.service.DownloadTaskService;
import com.mivinex.pingke.service.NotificationService;
import com.mivinex.pingke.statistics.receiver.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job: the manifest's receivers start the services on unlock and on a network change, and a new report interval
 * in the statistics settings reschedules the upload.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTriggersTest {

    @Test
    public void receiversStartServicesAndIntervalReschedules() throws Exception {
        AppStart.run();
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(Arrays.asList(NotificationService.class.getName()), startedServices(300));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two broadcasts are sent, yet the expected list holds each service once: a second change
        // within the wait starts nothing more.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Arrays.asList(DownloadTaskService.class.getName(), NotificationService.class.getName()),
                startedServices(1500));

        int interval = StatisticsAgent.reportInterval;
        try {
            // The saved value is a string in seconds-or-units the agent parses; adding 60 gives a
            // value that surely differs from the current one.
            StatisticsAgent.saveSetting(app, "report_interval_time", String.valueOf(interval + 60));
            assertEquals(interval + 60, StatisticsAgent.reportInterval);
        } finally {
            // Restores the interval in finally because reportInterval is static and would
            // otherwise carry into later tests.
            StatisticsAgent.rescheduleReport(interval);
        }
    }

    @Test
    public void aStartTheSystemRefusesLeavesLaterNetworkChangesWorking() throws Exception {
        AppStart.run();
        Application app = RuntimeEnvironment.getApplication();
        // A wrapper whose startService throws like the platform's background refusal.
        // getApplicationContext returns the wrapper itself, so code that switches to the
        // application context still gets the throwing start.
        Context inBackground = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        new NetworkChangeReceiver().onReceive(inBackground, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A real sleep gives any background work begun by onReceive time to hit the exception
        // before the next broadcast.
        Thread.sleep(1500);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Arrays.asList(DownloadTaskService.class.getName(), NotificationService.class.getName()),
                startedServices(1500));
    }

    /**
     * Idles the main looper, sleeps in real time for work on other threads, then drains the
     * started-service queue. Because it drains, each call reports only the starts since the
     * previous call.
     */
    private static List<String> startedServices(long wait) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(wait);
        List<String> started = new ArrayList<String>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }
}
