/*
 * Sets the device brand, runs the app start and checks that the overlay-permission reminder
 * appears over the tab page and is laid out wide enough. Ticking its check box and clicking OK
 * must close it and clear the reminder preference, so a second start shows only the launcher and
 * the tab page.
 */
package com.mivinex.pingke.appwidget.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.prirara.call.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** On a Xiaomi phone the tabs remind of the overlay permission once the update check has answered. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XiaomiRemindManagerTest {

    @Test
    public void remindsAfterTheUpdateCheckUntilTheUserSaysNoMore() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        // run returns the names of what the start showed; the "MainTabsPage:dialog" entry marks a
        // dialog shown over the tabs.
        assertTrue(AppStart.run().contains("MainTabsPage:dialog"));
        Dialog remind = ShadowDialog.getLatestDialog();
        // A width of at least 200 is checked because a button laid out at zero width would still
        // accept performClick.
        assertTrue(remind.findViewById(R.id.update_ok).getWidth() >= 200);           // drawn at a readable width
        assertEquals("小米手机请开启悬浮窗权限", ((TextView) remind.findViewById(R.id.title_txt)).getText().toString());
        ((CheckBox) remind.findViewById(R.id.select_box)).setChecked(true);
        remind.findViewById(R.id.update_ok).performClick();
        assertFalse(remind.isShowing());
        assertFalse(PreferenceHelper.isXmRemind(RuntimeEnvironment.getApplication()));

        assertEquals(Arrays.asList("LuncherActivity", "MainTabsPage"), AppStart.run());
    }
}
