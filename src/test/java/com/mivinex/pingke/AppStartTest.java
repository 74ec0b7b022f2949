package com.mivinex.pingke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivinex.pingke.common.util.PreferenceHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start (README): first launch registers with the server and opens the tabs; a second launch goes straight there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstLaunchRegistersAndOpensTheTabs() throws Exception {
        List<String> reached = AppStart.run();
        assertEquals(Arrays.asList("LuncherActivity", "MainTabsPage"), reached);
        long mid = PreferenceHelper.getMid(RuntimeEnvironment.getApplication());
        assertTrue(mid > 0);

        assertEquals(Arrays.asList("LuncherActivity", "MainTabsPage"), AppStart.run());
        assertEquals(mid, PreferenceHelper.getMid(RuntimeEnvironment.getApplication()));
    }
}
