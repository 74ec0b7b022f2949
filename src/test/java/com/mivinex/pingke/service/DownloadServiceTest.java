/*
 * Checks that an APK download asked for through the web page's JavaScript bridge ends in an
 * install intent. The intent's file must match the server's copy, and a finished notification must
 * be posted under the numeric titleId. The second test checks that DownloadService stops itself
 * once its only download ends. Both tests wait by polling the main looper in short steps.
 */
package com.mivinex.pingke.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.activity.WebViewActivity;
import com.prirara.call.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * An APK download, as the recommended-software page asks for it through clientInterface.downloadApk
 * (TestActivity's button does the same, but nothing starts TestActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadServiceTest {

    @Test
    public void softwarePageDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        AppStart.device();
        AppStart.server();
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity page = (WebViewActivity) AppStart.launch(new Intent(app, WebViewActivity.class)
                .putExtra("url", "http://api.example/doc/wap/jpsoft.html").putExtra("type", 2));
        // The bridge object is taken from the shadow WebView by its JavaScript name and called
        // directly, as the page's script would.
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // what the page's download button calls
        ((WebViewActivity.JsBridge) shadowOf(webView).getJavascriptInterface("clientInterface")).downloadApk(
                "http://download.example/android/app_android_V1.0.1.3_5000.apk", "示例应用", "5000");
        // Cleared after the page launch so the WebViewActivity start is not mistaken for the
        // install intent.
        AppStart.forgetStarted();
        Intent install = null;
        // Up to 50 rounds of 200 ms; if no start arrives, install stays null and the next line
        // throws.
        for (int i = 0; i < 50 && install == null; i++) {
            AppStart.settle(200);
            install = AppStart.nextStarted();
        }

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The saved file is named from titleId plus ".apk", not from the URL's last segment:
        // "5000" gives 5000.apk.
        assertEquals("5000.apk", apk.getName());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(
                "stubs/server/data/files/android/app_android_V1.0.1.3_5000.apk").toPath()), Files.readAllBytes(apk.toPath())));
        // The notification id is the titleId read as a number, here 5000.
        android.app.Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5000);
        assertEquals("下载完成，点击安装", shadowOf(done).getContentText().toString());
    }

    @Test
    public void serviceStopsItselfWhenItsLastDownloadEnds() throws Exception {
        AppStart.device();
        AppStart.server();
        DownloadService service = Robolectric.buildService(DownloadService.class, new Intent()
                .putExtra("url", "http://download.example/android/app_android_V1.0.1.3_5000.apk")
                .putExtra("title", "示例应用").putExtra("titleId", "5000")).create().startCommand(0, 1).get();
        // Waits up to about ten seconds for stopSelf; the assertion below fails if the download
        // never finishes.
        for (int i = 0; i < 50 && !shadowOf(service).isStoppedBySelf(); i++) {
            AppStart.settle(200);
        }

        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
