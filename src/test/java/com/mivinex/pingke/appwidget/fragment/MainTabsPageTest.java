/*
 * Robolectric tests of MainTabsPage after AppStart.run has filled the StyleDetail table: each
 * tab's list is compared, through ids, with the table's rows of one buy type (16 for home's hot
 * themes, 2 boutique, 4 recommend, 1 limited). Switching is checked from the bottom buttons, from
 * paging the ViewPager and from an opening Intent, and the selected button is told apart by the
 * colour its background draws in its current state.
 */
package com.mivinex.pingke.appwidget.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.appwidget.fragment.base.BaseListFragment;
import com.mivinex.pingke.database.StyleDetailTableHelper;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.prirara.call.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Browse: the four tabs list the themes the launcher put in the tables; buttons and paging switch; back asks to exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsPageTest {

    @Test
    public void tabsListTheThemesAndBackAsksToExit() throws Exception {
        AppStart.run();
        StyleDetailTableHelper table = new StyleDetailTableHelper(RuntimeEnvironment.getApplication());
        MainTabsPage tabs = AppStart.tabs();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpage);

        HomePage home = (HomePage) tabs.getFragment(0);
        assertEquals(ids(table.listByBuyType(16)), ids(home.hotStyles));
        assertEquals(4, home.hotStyles.size());
        assertEquals(1, ((ViewGroup) home.getView().findViewById(R.id.ads_group)).getChildCount());

        tabs.findViewById(R.id.limited_pager).performClick();   // straight from home to the last tab
        // Half a second lets the pager switch and the fragment fill its list.
        AppStart.settle(500);
        // Pager index 3 is the limited tab.
        assertEquals(3, pager.getCurrentItem());
        List<String> limited = ids(((BaseListFragment) tabs.getFragment(3)).adapter.getData());
        assertEquals(ids(table.listByBuyType(1)), limited);
        assertEquals(2, limited.size());

        tabs.findViewById(R.id.boutique_pager).performClick();
        AppStart.settle(500);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.findViewById(R.id.boutique_pager).isSelected());
        // The selected button draws a different colour from the unselected home button.
        assertNotEquals(colour(tabs.findViewById(R.id.home_pager)), colour(tabs.findViewById(R.id.boutique_pager)));
        assertEquals(ids(table.listByBuyType(2)), ids(((BaseListFragment) tabs.getFragment(1)).adapter.getData()));

        pager.setCurrentItem(2);                         // paging to the next tab
        AppStart.settle(500);
        assertTrue(tabs.findViewById(R.id.recommend_pager).isSelected());
        assertEquals(ids(table.listByBuyType(4)), ids(((BaseListFragment) tabs.getFragment(2)).adapter.getData()));

        // Back does not finish at once; it shows a dialog, and only its confirm finishes the page.
        tabs.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.confirm).performClick();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void eachTabsFragmentAlsoWhenOpenedOnTheLastTabAndAfterRotation() throws Exception {
        AppStart.run();
        ActivityController<MainTabsPage> opened = Robolectric.buildActivity(MainTabsPage.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabsPage.class).putExtra("type", 3)).setup();
        assertTrue(opened.get().getFragment(3) instanceof LimitedStyleFragment);
        // The tab beside it has its fragment too, as a ViewPager keeps the pages next to the
        // current one.
        assertTrue(opened.get().getFragment(2) instanceof RecommendStyleFragment);

        opened.recreate();                              // rotated: the FragmentManager restores the tabs
        assertTrue(opened.get().getFragment(3) instanceof LimitedStyleFragment);
    }

    /** The colour a tab shows in its current state. */
    private static int colour(View tab) {
        // getCurrent picks the drawable the background shows for the view's present state; it must
        // be a GradientDrawable, and the default colour of its ColorStateList is returned.
        return ((GradientDrawable) tab.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /**
     * Reduces themes to their server ids in order, so lists compare by id and order alone.
     */
    private static List<String> ids(List<StyleDetail> styles) {
        List<String> ids = new ArrayList<String>();
        for (StyleDetail s : styles) {
            ids.add(s.serverId);
        }
        return ids;
    }
}
