/*
 * Copies of AppConstants values taken when the class loads; the fields are not final, and a later
 * change on either side is not seen by the other.
 */
package com.mivinex.plugin.call.common.util;

/**
 * Constants of the receiver and the telephony controller: those of AppConstants plus the
 * media-key values of the fake headset key.
 */
public class ProductIds extends AppConstants {
	public static String EXTRA_MICROPHONE = MICROPHONE_NAME;
	/** KeyEvent.KEYCODE_HEADSETHOOK */
	public static int MEDIA_KEY_CODE = CODE_NUMBER;
	/** KeyEvent.ACTION_DOWN */
	public static int MEDIA_KEY_FIRST_ACTION = FLAG_OFF;
	/** KeyEvent.ACTION_UP */
	public static int MEDIA_KEY_SECOND_ACTION = FLAG_ON;
}
