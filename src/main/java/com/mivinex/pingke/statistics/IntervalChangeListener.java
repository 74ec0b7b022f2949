/*
 * Reacts to changes of the report interval preference, parsed from its stored string. A value that
 * is positive and differs from the current interval reschedules reporting with the larger of the
 * two, e.g. current 60 and new 30 keeps 60, new 120 uses 120.
 */
package com.mivinex.pingke.statistics;

import android.content.SharedPreferences;

class IntervalChangeListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		if ("report_interval_time".equals(key)) {
			int interval = Integer.valueOf(preferences.getString(
					"report_interval_time", "-1"));
			if (interval != StatisticsAgent.reportInterval && interval > 0) {
				if (interval < StatisticsAgent.reportInterval) {
					StatisticsAgent.rescheduleReport(StatisticsAgent.reportInterval);
				} else {
					StatisticsAgent.rescheduleReport(interval);
				}
			}
		}
	}
}
