/*
 * Buys a theme straight through HttpManager between two launches, so the purchase only reaches the
 * page through the second run's reload of owned themes. The test then opens My themes from the
 * tabs and finds the bought theme's row in the fragment's adapter data. It checks that every owned
 * theme has status 1 and that the row's status text is the "use" string. Finally it clicks the
 * first child of the page's title view, which finishes the activity.
 */
package com.mivinex.pingke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.appwidget.fragment.MyThemePage;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.prirara.call.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** My themes: the owned themes are listed; one is fetched and used; the title button closes the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MythemeActivityTest {

    @Test
    public void listsOwnedThemesReadyToUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.run();
        // A reply count of 0 is taken as a successful purchase of T1002.
        assertEquals(0, HttpManager.getInstance().buyTheme(0, PreferenceHelper.getMid(app), "T1002").count);
        AppStart.run();                                              // the launcher reloads what is owned
        AppStart.tabs().findViewById(R.id.main_nativite_theme).performClick();
        // The click only queues the intent; launch builds the activity from it.
        MythemeActivity mine = (MythemeActivity) AppStart.launch(AppStart.nextStarted());
        // The settle gives the list time to be fetched and drawn before the snapshot is saved.
        AppStart.settle(2500);
        AppStart.save(mine.getWindow().getDecorView(), "MythemeActivity");

        MyThemePage page = (MyThemePage) mine.getSupportFragmentManager().findFragmentById(R.id.content);
        List<StyleDetail> owned = page.adapter.getData();
        // The scan has no end check, so if T1002 is absent it ends in an IndexOutOfBoundsException
        // rather than a plain assertion failure.
        int row = 0;
        while (!owned.get(row).serverId.equals("T1002")) {
            row++;
        }
        // Every owned theme, not just the new one, must be ready to use.
        for (StyleDetail s : owned) {
            assertEquals(1, s.status);
        }
        // The adapter index is reused as the ListView child index, which matches only while the
        // rows from the top down to that one are laid out as children.
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        TextView status = (TextView) list.getChildAt(row).findViewById(R.id.theme_status_txt);
        assertEquals(app.getString(R.string.use), status.getText().toString());
        ((ViewGroup) page.getView().findViewById(R.id.title)).getChildAt(0).performClick();
        assertTrue(mine.isFinishing());
    }
}
