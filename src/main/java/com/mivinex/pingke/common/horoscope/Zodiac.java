/*
 * Maps a Calendar date to a three-letter star-sign code by month and start day, and maps a code to
 * a localized sign name from string resources. The twelve animal names are read from the app
 * context's string resources when the class is first initialized.
 */
package com.mivinex.pingke.common.horoscope;

import com.prirara.call.R;
import com.mivinex.pingke.PingKeApp;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Zodiac {
	public static final String[] animalNames = { 
		PingKeApp.getAppContext().getString(R.string.monkey), 
		PingKeApp.getAppContext().getString(R.string.chicken), 
		PingKeApp.getAppContext().getString(R.string.dog), 
		PingKeApp.getAppContext().getString(R.string.pig), 
		PingKeApp.getAppContext().getString(R.string.mouse), 
		PingKeApp.getAppContext().getString(R.string.cow), 
		PingKeApp.getAppContext().getString(R.string.tiger), 
		PingKeApp.getAppContext().getString(R.string.rabbit), 
		PingKeApp.getAppContext().getString(R.string.dragon), 
		PingKeApp.getAppContext().getString(R.string.snake), 
		PingKeApp.getAppContext().getString(R.string.horse), 
		PingKeApp.getAppContext().getString(R.string.sheep) 
		};

	public static final String[] constellationCodes = { 
		"Aqu", "Pis", "Ari", "Tau", "Gem", "Can", "Leo", 
		"Vir", "Lib", "Sco", "Sag", "Cap" 
		};

	/**
	 * Indexed by Calendar month, 0 for January: the day in that month on which the sign at the
	 * same index of constellationCodes begins, so Aquarius starts on day 20 of month 0.
	 */
	public static final int[] constellationDays = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };	
	
	/**
	 * Builds a new map on every call; a code outside the twelve, or null, returns null.
	 */
	public static String getConstellationName(String code) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Ari", PingKeApp.getAppContext().getString(R.string.aries));
		map.put("Tau", PingKeApp.getAppContext().getString(R.string.Tau));
		map.put("Gem", PingKeApp.getAppContext().getString(R.string.Gem));
		map.put("Can", PingKeApp.getAppContext().getString(R.string.Can));
		map.put("Leo", PingKeApp.getAppContext().getString(R.string.Leo));
		map.put("Vir", PingKeApp.getAppContext().getString(R.string.Vir));
		map.put("Lib", PingKeApp.getAppContext().getString(R.string.Lib));
		map.put("Sco", PingKeApp.getAppContext().getString(R.string.Sco));
		map.put("Sag", PingKeApp.getAppContext().getString(R.string.Sag));
		map.put("Cap", PingKeApp.getAppContext().getString(R.string.Cap));
		map.put("Aqu", PingKeApp.getAppContext().getString(R.string.Aqu));
		map.put("Pis", PingKeApp.getAppContext().getString(R.string.Pis));

		return map.get(code);
	}	
	
	public static String getConstellationCode(Calendar c) {
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Get the index into the names array.
		month = (day < constellationDays[month]) ? month - 1 : month;
		if (month >= 0) {
			return constellationCodes[month];
		}
		return constellationCodes[11];
	}
}
