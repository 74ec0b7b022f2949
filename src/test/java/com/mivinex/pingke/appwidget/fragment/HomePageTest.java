package com.mivinex.pingke.appwidget.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.activity.ThemeDetailActivity;
import com.mivinex.pingke.appwidget.view.CustomAdView;
import com.prirara.call.R;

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
        Activity tabs = AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainTabsPage.class));
        AppStart.settle(1000);
        CustomAdView banner = (CustomAdView) tabs.findViewById(R.id.ads_group);
        assertEquals(1, banner.getChildCount());
        ImageView image = (ImageView) banner.getChildAt(0);
        // the server's 480x120 picture, not the 48x72 placeholder
        assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        while (AppStart.nextStarted() != null) {
            // only what the tap starts
        }
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent detail = AppStart.nextStarted();
        assertEquals(ThemeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T1005", detail.getStringExtra("styleDetailId"));
    }
}
