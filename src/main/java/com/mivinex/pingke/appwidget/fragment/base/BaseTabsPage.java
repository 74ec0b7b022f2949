/*
 * Activity that hosts a ViewPager whose pages are fragments, with optional title views above and
 * below it. onCreate sets the fixed base layout and initViews creates the pager adapter, so
 * subclasses must call addTab only after super.onCreate. Each tab stores a fragment class and
 * arguments, and the adapter instantiates the fragment only when the pager first needs that
 * position. getFragment finds a created page by the tag that FragmentPagerAdapter assigns.
 */
package com.mivinex.pingke.appwidget.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.prirara.call.R;

import java.util.ArrayList;

/**
 * 带有TAB的AcitvtiyGroup，每个TAB对应一个Fragment
 */
public class BaseTabsPage extends FragmentActivity {
    public final String tag = "BaseTabsPage";

    private RelativeLayout titleTopLayout;
    private RelativeLayout titleBottomLayout;
    /**
     * Keeps the most recently inflated custom title view.
     */
    private View customView;

    protected ViewPager viewPager;
    private ProgressBar progressBar;

    protected TabsPagerAdapter adapter;

    public BaseTabsPage() {
    }

    /**
     * Runs after the base layout is set; otherwise every findViewById would return null.
     */
    private void initViews() {
        titleTopLayout = (RelativeLayout) findViewById(R.id.title_top);
        titleBottomLayout = (RelativeLayout) findViewById(R.id.title_bottom);
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        adapter = new TabsPagerAdapter(this);
        viewPager.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * Describes one tab. getItem reads only the class and the arguments.
     */
    private class PageInfo {
        private final String tabTitle;
        private final Class<?> fragmentClass;
        private final Bundle args;

        PageInfo(String title, Class<?> clss, Bundle args) {
            tabTitle = title;
            fragmentClass = clss;
            this.args = args;
        }
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {
        private final Context context;
        private final ArrayList<PageInfo> pages = new ArrayList<PageInfo>();

        public TabsPagerAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            context = activity;
        }

        /**
         * notifyDataSetChanged lets the pager see the larger count, so tabs added after attach
         * still appear.
         */
        public void addPage(String text, Class<?> clss, Bundle args) {
            PageInfo info = new PageInfo(text, clss, args);
            pages.add(info);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is tagged for this position.
            // Fragments that already exist or were restored keep their original arguments.
            PageInfo info = pages.get(position);
            // The fragment class needs a public no-arg constructor; args becomes its arguments
            // bundle.
            return Fragment.instantiate(context,
                    info.fragmentClass.getName(), info.args);
        }
    }

    public void setTitleLayout(int layoutResID) {
        if (titleTopLayout != null) {
            // With a null parent, the root's own layout params are dropped and replaced below by
            // full width and wrapped height. Each call adds one more view and overwrites
            // customView.
            customView = getLayoutInflater().inflate(layoutResID, null);
            ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTopLayout.addView(customView, lParams);
            titleTopLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires the adapter from initViews, so calling it before super.onCreate throws
     * NullPointerException.
     */
    protected void addTab(final String text, final Class<?> clss, final Bundle args) {
        adapter.addPage(text, clss, args);
    }

    public void setBottomLayout(int layoutResID) {
        if (titleBottomLayout != null) {
            View view = getLayoutInflater().inflate(layoutResID, null);
            ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleBottomLayout.addView(view, lParams);
            titleBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void setCurrentTab(int index) {
        // false switches pages without the smooth scroll animation.
        viewPager.setCurrentItem(index, false);
    }

    /**
     * Returns null for an index whose fragment has not been created yet. The adapter tags each
     * tab's fragment with the pager id and the position, also a fragment that the FragmentManager
     * restored.
     */
    public Fragment getFragment(int index) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes to the FragmentActivity method directly. A later call to these overrides would
        // replace the layout whose views initViews already looked up.
        super.setContentView(R.layout.base_tabpager_activity);
        initViews();
    }

    @Deprecated
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Deprecated
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Deprecated
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
}
