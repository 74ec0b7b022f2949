/*
 * Hosts the home, boutique, recommended and limited pages in the base class's pager and keeps the
 * bottom bar's highlight and page-view reports in step with the shown page. Bottom-bar clicks call
 * setCurrentTab and then selectTab, while swipes reach selectTab through
 * MainTabsPageChangeListener. A launching or new intent can pick the tab by its "type" extra. Tab
 * indices 0 to 3 follow the order of the addTab calls. pendingRefresh is a static flag that
 * BoutiquePage reads and this activity resets in onDestroy.
 */
package com.mivinex.pingke.appwidget.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.fragment.base.BaseTabsPage;
import com.mivinex.pingke.appwidget.view.dialog.ExitDialog;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.statistics.StatisticsAgent;

public class MainTabsPage extends BaseTabsPage implements View.OnClickListener {

	private RelativeLayout homePager;
	private RelativeLayout boutiquePager = null;
	private RelativeLayout recommendPager;
	private RelativeLayout limitedPager = null;
	/**
	 * Starts at 0 unless the launching intent carries a type extra.
	 */
	private int currentTab = 0;
	private final int defaultTab = 1;
	private ExitDialog exitDialog = null;
	Handler handler = new MainTabsHandler(this);

	/**
	 * The order of the addTab calls fixes each page's index and must match the cases in selectTab
	 * and onClick.
	 */
	private void initViews() {
		homePager = (RelativeLayout) findViewById(R.id.home_pager);
		boutiquePager = (RelativeLayout) findViewById(R.id.boutique_pager);
		recommendPager = (RelativeLayout) findViewById(R.id.recommend_pager);
		limitedPager = (RelativeLayout) findViewById(R.id.limited_pager);

		homePager.setOnClickListener(this);
		boutiquePager.setOnClickListener(this);
		recommendPager.setOnClickListener(this);
		limitedPager.setOnClickListener(this);

		addTab(HomePage.class.getName(), HomePage.class, null);
		addTab(BoutiquePage.class.getName(), BoutiquePage.class, null);
		addTab(RecommendStyleFragment.class.getName(), RecommendStyleFragment.class, null);
		addTab(LimitedStyleFragment.class.getName(), LimitedStyleFragment.class, null);
		viewPager.setOnPageChangeListener(new MainTabsPageChangeListener(this));
		selectTab(currentTab);
		setCurrentTab(currentTab);

	}

	/**
	 * Highlights exactly one bottom item and reports that page's name; e.g. pos 3 reports
	 * page_free. Any other position changes nothing and reports nothing.
	 */
	final void selectTab(int pos) {
		switch (pos) {
		case 0:
			StatisticsAgent.reportPageView(this, "page_home");
			homePager.setSelected(true);
			boutiquePager.setSelected(false);
			recommendPager.setSelected(false);
			limitedPager.setSelected(false);
			break;
		case 1:
			StatisticsAgent.reportPageView(this, "page_boutique");
			homePager.setSelected(false);
			boutiquePager.setSelected(true);
			recommendPager.setSelected(false);
			limitedPager.setSelected(false);
			break;
		case 2:
			StatisticsAgent.reportPageView(this, "page_recommend");
			homePager.setSelected(false);
			boutiquePager.setSelected(false);
			recommendPager.setSelected(true);
			limitedPager.setSelected(false);
			break;
		case 3:
			StatisticsAgent.reportPageView(this, "page_free");
			homePager.setSelected(false);
			boutiquePager.setSelected(false);
			recommendPager.setSelected(false);
			limitedPager.setSelected(true);
			break;
		default:

			break;
		}
	}

	@Override
	public void onBackPressed() {
		exitDialog = new ExitDialog(this);
		exitDialog.show();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.home_pager) {
			setCurrentTab(0);
			selectTab(0);
		} else if (id == R.id.boutique_pager) {
			setCurrentTab(1);
			selectTab(1);
		} else if (id == R.id.recommend_pager) {
			setCurrentTab(2);
			selectTab(2);
		} else if (id == R.id.limited_pager) {
			setCurrentTab(3);
			selectTab(3);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("BaseTabsPage", "MainTabsPage->onCreate.");
		setBottomLayout(R.layout.main_bottom);
		// A type outside 0 to 3 leaves no bottom item highlighted.
		if (getIntent().hasExtra("type")) {
			currentTab = getIntent().getIntExtra("type", 0);
		}
		initViews();
		StatisticsAgent.initWithUpdateCallback(this, new StatsRefreshCallback(this));
		StatisticsAgent.reportPageView(this, "page_main");
	}

	/**
	 * Set elsewhere; while true, BoutiquePage reloads its list on every resume.
	 */
	public static boolean pendingRefresh = false;

	@Override
	protected void onDestroy() {
		Logger.info("BaseTabsPage", "MainTabsPage->onDestroy.");
		pendingRefresh = false;
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("type")) {
			currentTab = intent.getIntExtra("type", 0);
			selectTab(currentTab);
			setCurrentTab(currentTab);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("BaseTabsPage", "MainTabsPage->onResume.");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.info("BaseTabsPage", "MainTabsPage->onStop.");
	}

}
