/*
 * Tests that start the app through AppStart several times, changing tables and preferences in
 * between, so that a later start finds the state under test. The first buys the limited theme
 * T1004 with charm, makes it the current style and backdates its expiry, then checks what the next
 * start notifies and clears; the second runs the theme list task for a launcher that is already
 * destroyed.
 */
package com.mivinex.pingke.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.prirara.call.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Expiry: a launch after the limited theme in use ran out notifies (opening its detail) and clears the style.
 * The launcher's theme list task may end after the launcher is gone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeExpiryTest {

    @Test
    public void launchNotifiesTheExpiredThemeAndClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.run();
        long mid = PreferenceHelper.getMid(app);
        AppStart.server().addCharm(mid, 100);
        // Buy type 1 is the limited list's type, the same value the detail tests put in a limited
        // Intent.
        assertEquals(0, HttpManager.getInstance().buyTheme(1, mid, "T1004").count);
        AppStart.run();
        StyleDetailTableHelper table = new StyleDetailTableHelper(app);
        StyleDetail limited = table.findByServerId("T1004");
        PreferenceHelper.setCurrStyleId(app, "T1004");
        // Expiry one day in the past: 24 × 3600 × 1000 = 86,400,000 ms before now.
        limited.expiredTime = System.currentTimeMillis() - 24L * 3600 * 1000;   // its days have gone by
        table.updateByServerId(limited);

        // This third start is the one expected to notice the expiry.
        AppStart.run();
        // An empty current style id means the style was cleared.
        assertEquals("", PreferenceHelper.getCurrStyleId(app));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(R.layout.remoteview, shown.get(0).contentView.getLayoutId());
        // The notification's PendingIntent is read back through the shadow and launched as the
        // detail screen it names.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        ThemeDetailActivity detail = (ThemeDetailActivity) AppStart.launch(open);
        assertEquals(limited.title, ((TextView) detail.findViewById(R.id.theme_title)).getText().toString());
    }

    @Test
    public void themeListFailingAfterTheLauncherIsGoneIsDropped() throws Exception {
        AppStart.run();
        // Built, set up and destroyed in one chain, so the runnable is handed an activity that is
        // already gone.
        LuncherActivity launcher = Robolectric.buildActivity(LuncherActivity.class).setup().destroy().get();
        PreferenceHelper.setMid(RuntimeEnvironment.getApplication(), 0);      // no member id: the request fails
        // There is no assert: the test passes when run returns without throwing.
        new LoadStylesRunnable(launcher).run();
    }
}
