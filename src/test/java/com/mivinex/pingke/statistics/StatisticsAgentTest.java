/*
 * Checks the statistics pipeline against the replacement server. The start sends an init record
 * and saves init_flag, page views and key-values are written to per-type files under the cache
 * directory, and a NotificationService start uploads them and deletes the files. Further tests
 * show that a 9000-byte record of three-byte characters survives being read back and uploaded
 * whole. They also show that twenty LogFileWriter threads writing one type at once leave a JSON
 * array holding all twenty records.
 */
package com.mivinex.pingke.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.activity.NotificationDetailActivity;
import com.mivinex.pingke.appwidget.fragment.MainTabsPage;
import com.mivinex.pingke.model.vo.Notification;
import com.mivinex.pingke.service.NotificationService;
import com.mivinex.pingke.statistics.common.AppConfig;
import com.mivinex.pingke.statistics.common.LogTypeE;
import com.mivinex.pingke.statistics.upload.LogFileWriter;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job: the start's init record, page views, key-values and a page's session reach the statistics server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsAgentTest {

    @Test
    public void recordsAreWrittenThenUploadedAndDeleted() throws Exception {
        AppStart.run();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppStart.lastReceived("/statistics/init.json").contains("\"CVN\":\"1.0\""));
        assertEquals("true", StatisticsAgent.getSettings(app).getString("init_flag", null));

        // Pausing right after setup ends the page's session, which must produce the MainTabsPage
        // operation detail with a duration.
        Robolectric.buildActivity(MainTabsPage.class).setup().pause();
        Notification notification = new Notification();
        notification.aId = 7;
        // The flag extra with aId 7 must produce the notify_click_detail_top event with label 7.
        AppStart.launch(new Intent(app, NotificationDetailActivity.class)
                .putExtra("notification", notification).putExtra("flag", true));
        AppStart.settle(500);
        File events = new File(AppConfig.cacheDir + app.getPackageName() + "/event");
        assertTrue(events.exists());

        // Creating NotificationService triggers the upload, and the settle gives it time to reach
        // the server.
        Robolectric.buildService(NotificationService.class).create();
        AppStart.settle(1500);
        String event = AppStart.lastReceived("/statistics/event.json");
        assertTrue(event, event.contains("\"FID\":3843") && event.contains("\"EID\":\"page_main\"")
                && event.contains("\"EID\":\"notify_click_detail_top\",\"LB\":\"7\""));
        String detail = AppStart.lastReceived("/statistics/oprdetail.json");
        assertTrue(detail, detail.contains("\"OPOI\":\"com.mivinex.pingke.appwidget.fragment.MainTabsPage\"")
                && detail.contains("\"DUR\""));
        // The event file is gone once its records have been uploaded.
        assertFalse(events.exists());
    }

    @Test
    public void aLongRecordInChineseIsKeptAndUploadedWhole() throws Exception {
        AppStart.run();
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            label.append('主');                          // 9000 bytes: a read of 4096 bytes ends inside one
        }
        StatisticsAgent.reportKeyValue(app, "long_label", label.toString());
        StatisticsAgent.reportKeyValue(app, "after_it", "1");   // the file is read back to add this one
        AppStart.settle(300);
        Robolectric.buildService(NotificationService.class).create();
        AppStart.settle(1500);
        String event = AppStart.lastReceived("/statistics/event.json");
        // The label must arrive unbroken; a read that split one of its characters would corrupt
        // it.
        assertTrue(event.contains("\"LB\":\"" + label + "\"") && event.contains("\"EID\":\"after_it\""));
    }

    @Test
    public void writersOfOneTypeAtTheSameTimeKeepEveryRecord() throws Exception {
        AppStart.device();
        Application app = RuntimeEnvironment.getApplication();
        File events = new File(AppConfig.cacheDir + app.getPackageName() + "/event");
        // Deleting first makes the count below exactly this test's twenty records.
        events.delete();
        Thread[] writers = new Thread[20];
        for (int i = 0; i < writers.length; i++) {
            // Each LogFileWriter is a Thread that appends one EVENT_INFO record to the same event
            // file.
            writers[i] = new LogFileWriter(app, new JSONObject().put("EID", "e" + i), LogTypeE.EVENT_INFO);
        }
        for (Thread writer : writers) {
            writer.start();
        }
        for (Thread writer : writers) {
            writer.join();
        }
        // The file must parse as one JSON array of 20 elements: a lost write would shorten it, and
        // interleaved writes would break parsing.
        assertEquals(20, new JSONArray(new String(Files.readAllBytes(events.toPath()), "UTF-8")).length());
    }
}
