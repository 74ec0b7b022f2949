/*
 * Robolectric tests of the home tab after AppStart.run: the ad banner built from what the start
 * fetched, and the hot theme tiles. Both read the Intent a tap starts from AppStart's record,
 * cleared first with forgetStarted so only that tap's start is seen.
 */
package com.mivinex.pingke.appwidget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.activity.ThemeDetailActivity;
import com.mivinex.pingke.appwidget.view.CustomAdView;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.prirara.call.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The home tab's ad banner: the ads the start fetched (advertInfo.json), and a tap on one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest {

    @Test
    public void bannerShowsTheServersAdAndATapOpensWhatItNames() throws Exception {
        AppStart.run();
        Activity tabs = AppStart.tabs();
        CustomAdView banner = (CustomAdView) tabs.findViewById(R.id.ads_group);
        // Exactly one ad came from the server.
        assertEquals(1, banner.getChildCount());
        ImageView image = (ImageView) banner.getChildAt(0);
        // the server's 480x120 picture, not the 48x72 placeholder
        assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        AppStart.forgetStarted();
        // A tap at (20, 20) lands inside the banner's only picture and opens the theme that ad
        // names.
        AppStart.tap(banner, 20, 20);
        Intent detail = AppStart.nextStarted();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T1005", detail.getStringExtra("styleDetailId"));
    }

    @Test
    public void withTwoHotThemesTheLaterTilesOpenNothing() throws Exception {
        AppStart.run();
        StyleDetailTableHelper table = new StyleDetailTableHelper(RuntimeEnvironment.getApplication());
        List<StyleDetail> hot = table.listByBuyType(16);
        // The table is emptied and refilled with the first two hot themes before the tabs page is
        // built, so the page reads only those two.
        table.deleteAll();
        table.saveAll(hot.subList(0, 2));
        Activity tabs = AppStart.tabs();
        AppStart.forgetStarted();
        tabs.findViewById(R.id.hot_4).performClick();
        // hot_4 has no theme behind it, so nothing starts.
        assertNull(AppStart.nextStarted());
        tabs.findViewById(R.id.hot_2).performClick();
        assertEquals(hot.get(1).serverId, AppStart.nextStarted().getStringExtra("styleDetailId"));
    }
}
