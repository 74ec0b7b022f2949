/*
 * Hosts MyThemePage in the activity's content container and reports a page view each time the
 * activity is created.
 */
package com.mivinex.pingke.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.fragment.MyThemePage;
import com.mivinex.pingke.statistics.StatisticsAgent;

public class MythemeActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytheme);
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, new MyThemePage()).commit();
		}
		StatisticsAgent.reportPageView(this, "page_my_theme");
	}
	
}
