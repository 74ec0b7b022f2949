/*
 * Follows a notification of the dialog display type from its detail screen to the GIF page. The
 * test then lets the page load, checks the GIF was downloaded whole into the download folder, and
 * checks that its local path was put into the HTML passed to loadDataWithBaseURL. The helper
 * started launches an intent, optionally clicks a view, and returns the next activity the app
 * tried to start.
 */
package com.mivinex.pingke.module.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.activity.NotificationDetailActivity;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.model.vo.Notification;
import com.prirara.call.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/** A notification whose dialog opens the GIF page by name; the page shows its downloaded GIF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifWebviewActivityTest {

    /**
     * forgetStarted clears earlier starts first, so nextStarted returns only what this launch or
     * click opened; a clickId of 0 means no click.
     */
    private static Intent started(Intent intent, int clickId) throws Exception {
        AppStart.forgetStarted();
        android.app.Activity activity = AppStart.launch(intent);
        if (clickId != 0) {
            activity.findViewById(clickId).performClick();
        }
        return AppStart.nextStarted();
    }

    @Test
    public void notificationDialogOpensThePageByNameAndItShowsTheGif() throws Exception {
        AppStart.device();
        AppStart.server();
        Application app = RuntimeEnvironment.getApplication();
        Notification item = new Notification();   // as NotificationService stores it from notify.json
        item.aId = 2;
        item.aType = 4;
        item.aName = "动态来电秀";
        item.dShowContent = "看看动态来电秀";
        item.dShowType = 2;
        item.dHomeUrl = "module.gif.GifWebviewActivity";
        // With no click the detail screen's own start is the message intent; launching that and
        // clicking its left button then gives the GIF page's intent.
        Intent message = started(new Intent(app, NotificationDetailActivity.class).putExtra("notification", item), 0);
        Intent gif = started(message, R.id.left);
        assertEquals(GifWebviewActivity.class.getName(), gif.getComponent().getClassName());

        // The page's GIF sits at its built-in LAN address (http://192.168.20.74/simple_style.gif): the device's
        // proxy setting sends that host to the replacement server, as the hosts file does for the named hosts.
        ShadowWebView.LoadDataWithBaseURL shown = null;
        try {
            // The loopback address is the default when no stubs.server.address property is set.
            // Both properties are cleared in finally so later tests connect directly.
            System.setProperty("http.proxyHost", System.getProperty("stubs.server.address", "127.0.0.1"));
            System.setProperty("http.proxyPort", "80");
            ShadowWebView view = shadowOf((WebView) AppStart.launch(gif).findViewById(R.id.web_view));
            // Polls up to 50 times at 200 ms, about ten seconds, and stops at the first
            // loadDataWithBaseURL. If none arrives, shown stays null and the final assertion
            // throws.
            for (int i = 0; i < 50 && shown == null; i++) {
                AppStart.settle(200);
                shown = view.getLastLoadDataWithBaseURL();
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        File file = new File(AppPaths.downloadDir + "gif/simple_style.gif");
        // Equal length with the server's copy shows the GIF was saved completely, not cut short.
        assertEquals(new File("stubs/server/data/files/simple_style.gif").length(), file.length());
        assertTrue(shown.data.contains("var imgUrl = \"" + file.getAbsolutePath() + "\""));
    }
}
