/*
 * Drives the boutique tab end to end against the replacement server. The user's gold is set to
 * exactly the theme's price, and a cut-short copy of the theme zip is placed where the download
 * will land. A click on the row's status button must then charge the gold, record the purchase,
 * complete the file and turn the button into a use button. A second click applies the theme and
 * opens the photo screen. A separate test shows a buy dialog with a null listener and checks it is
 * still showing after the main looper runs ten seconds ahead.
 */
package com.mivinex.pingke.appwidget.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.appwidget.view.dialog.ConfirmBuyDialog;
import com.mivinex.pingke.model.vo.Person;
import com.mivinex.pingke.activity.SetPhotoActivity;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.util.CommonUtils;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.plugin.call.callshow.ThemeStore;
import com.prirara.call.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ReplacementServer;

/** Download and apply from a list: bought in the row, fetched by DownloadTaskService (resuming a part left on disk), used. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleListFragmentTest {

    @Test
    public void rowBuysResumesTheDownloadAndApplies() throws Exception {
        AppStart.run();
        Application app = RuntimeEnvironment.getApplication();
        ReplacementServer server = AppStart.server();
        long mid = PreferenceHelper.getMid(app);
        // addGold takes a change rather than a total, so subtracting the current balance works
        // whatever earlier starts left. With 45 on hand, for example, this calls addGold(mid,
        // -15), and after the buy the balance must be 0.
        server.addGold(mid, 30 - server.gold(mid));                 // just the price of T1005
        StyleDetail style = new StyleDetailTableHelper(app).findByServerId("T1005");
        byte[] zip = Files.readAllBytes(new File("stubs/server/data/themes/T1005.zip").toPath());
        // The local name comes from the zip URL through CommonUtils.getFileName under styleDir,
        // the same rule DownloadTaskServiceTest relies on, so the service finds this partial file
        // instead of starting a fresh one.
        File file = new File(AppPaths.styleDir, CommonUtils.getFileName(style.zipUrl));
        file.getParentFile().mkdirs();
        FileOutputStream part = new FileOutputStream(file);         // a download stopped part-way
        // Only the first 200 bytes are written, so the byte-for-byte compare below passes only if
        // the rest is fetched from offset 200 and appended.
        part.write(zip, 0, 200);
        part.close();

        MainTabsPage tabs = AppStart.tabs();
        tabs.findViewById(R.id.boutique_pager).performClick();
        AppStart.settle(1000);
        StyleListFragment boutique = (StyleListFragment) tabs.getFragment(1);
        ListView list = (ListView) boutique.getView().findViewById(R.id.list);
        int row = 0;
        // Scans the adapter's data for the row index. If T1005 is absent, get throws
        // IndexOutOfBoundsException, and getChildAt(row) below assumes that row is among the
        // visible children.
        while (!boutique.adapter.getData().get(row).serverId.equals("T1005")) {
            row++;
        }
        list.getChildAt(row).findViewById(R.id.theme_status).performClick();
        AppStart.settle(3000);

        assertEquals(0, server.gold(mid));
        // purchase returns a Long, so the expected 0 is boxed to compare equal.
        assertEquals(Long.valueOf(0), server.purchase(mid, "T1005"));
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));  // the rest was appended
        View button = list.getChildAt(row).findViewById(R.id.theme_status);
        // The status button's text switching to the use string shows that the row saw both the
        // purchase and the finished download.
        assertEquals(app.getString(R.string.use), ((TextView) button.findViewById(R.id.theme_status_txt)).getText().toString());

        button.performClick();
        AppStart.settle(1000);
        assertEquals("T1005", PreferenceHelper.getCurrStyleId(app));
        assertTrue(ThemeStore.getInstance(app).hasTheme("T1005"));
        assertEquals(SetPhotoActivity.class.getName(), AppStart.nextStarted().getComponent().getClassName());
    }

    @Test
    public void charismaCountdownWithoutAConfirmListenerRunsOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StyleDetail style = new StyleDetail();
        style.title = "金色阳光";
        ConfirmBuyDialog dialog = new ConfirmBuyDialog(activity, 1, style, new Person(), null);
        dialog.show();
        // Moves the main looper clock ten seconds ahead, running any posted countdown ticks; with
        // no confirm listener the dialog must still be showing afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
    }
}
