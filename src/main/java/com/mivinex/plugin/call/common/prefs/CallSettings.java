/*
 * Typed getters and setters over one shared-preferences store, each bound to a fixed key string.
 * The key strings are the stored names, so renaming one loses the values already saved. Getters
 * return a built-in default when a key is missing. The singleton holds the application Context
 * whenever one exists, so it does not keep an Activity alive.
 */
package com.mivinex.plugin.call.common.prefs;

import android.content.Context;

import com.mivinex.plugin.call.common.util.AppConstants;

/**
 * The call plug-in's settings, in the prefs file AppConstants.PREF_PHONE_STATE. Where callers use
 * two names for one value (phone/incoming switch, idle/outgoing switch, the ring-mute flag,
 * rating/priority, style changed/theme call show, lazy time/user key, app id/mid, photo/show
 * enabled, dnd/show disabled), both names read and write the same key.
 */
public class CallSettings extends PrefsStore {

	private static CallSettings instance = null;

	private static final String KEY_CALL_TYPE = "CallType";
	private static final String KEY_OFFHOOK_CALL_TYPE = "OffhookCallType";
	private static final String KEY_OUTGOING_NUMBER = "OutgoingNumber";
	private static final String KEY_INCOMING_NUMBER = "IncomingNumber";
	private static final String KEY_INCOMING_SWITCH = "IncomingSwitch";
	private static final String KEY_OUTGOING_SWITCH = "OutgoingSwitch";
	private static final String KEY_DND = "Dnd";
	private static final String KEY_PHOTO_ENABLED = "PhotoEnabled";
	private static final String KEY_RING_MUTED = "RingMuted";
	private static final String KEY_CALL_MODE = "CallMode";
	private static final String KEY_HANDLER_TYPE = "HandlerType";
	private static final String KEY_EXTRACTOR_TYPE = "ExtractorType";
	private static final String KEY_INIT_FLAG = "InitFlag";
	private static final String KEY_APP_PRIORITY = "AppPriority";
	private static final String KEY_LAST_ADJUST_TIME = "LastAdjustTime";
	private static final String KEY_PRIORITY_LOADED = "PriorityLoaded";
	private static final String KEY_APP_ID = "AppId";
	private static final String KEY_THEME_CYCLE = "ThemeCycle";
	private static final String KEY_NEXT_THEME_INDEX = "NextThemeIndex";
	private static final String KEY_THEME_CURSOR = "ThemeCursor";
	private static final String KEY_THEME_CALL_SHOW = "ThemeCallShow";
	private static final String KEY_LAZY_MODEL_TIME = "LazyModelTime";
	private static final String KEY_UPDATE_TIME = "UpdateTime";
	private static final String KEY_AREA_CODE = "AreaCode";
	private static final String KEY_MAX_ID = "MaxId";
	private static final String KEY_MIN_ID = "MinId";

	private CallSettings(Context context) {
		super(context, AppConstants.PREF_PHONE_STATE);
	}

	public static synchronized CallSettings getInstance(Context context) {
		if (instance == null) {
			// Falls back to the passed Context when that Context has no application Context.
			instance = new CallSettings(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/** -1 none, 0 outgoing, 1 incoming */
	public int getCallType(int def) {
		return getInt(KEY_CALL_TYPE, def);
	}

	public void setCallType(int type) {
		putValue(KEY_CALL_TYPE, type);
	}

	public void setOffhookCallType(int type) {
		putValue(KEY_OFFHOOK_CALL_TYPE, type);
	}

	/**
	 * def is returned when no number was stored; CallService writes the outgoing number when a
	 * show starts for an outgoing call.
	 */
	public String getOutgoingNumber(String def) {
		return getString(KEY_OUTGOING_NUMBER, def);
	}

	public void setOutgoingNumber(String number) {
		putValue(KEY_OUTGOING_NUMBER, number);
	}

	public String getIncomingNumber(String def) {
		return getString(KEY_INCOMING_NUMBER, def);
	}

	public void setIncomingNumber(String number) {
		putValue(KEY_INCOMING_NUMBER, number);
	}

	/** 1 shows the call show for incoming calls, 0 does not. */
	public int getIncomingSwitch(int def) {
		return getInt(KEY_INCOMING_SWITCH, def);
	}

	/**
	 * Writes the incoming switch that getIncomingSwitch reads.
	 */
	public void setPhoneShowSwitch(int on) {
		putValue(KEY_INCOMING_SWITCH, on);
	}

	/** 1 shows the call show for outgoing calls, 0 does not. */
	public int getOutgoingSwitch(int def) {
		return getInt(KEY_OUTGOING_SWITCH, def);
	}

	/**
	 * Writes the outgoing switch that getOutgoingSwitch reads.
	 */
	public void setIdleShowSwitch(int on) {
		putValue(KEY_OUTGOING_SWITCH, on);
	}

	/**
	 * Read back through isShowDisabled, which is false until setDnd(true) is called.
	 */
	public void setDnd(boolean dnd) {
		putValue(KEY_DND, dnd);
	}

	public boolean isShowDisabled() {
		return getBoolean(KEY_DND, false);
	}

	/**
	 * Defaults to true, so pictures show until they are turned off.
	 */
	public boolean isPhotoEnabled() {
		return getBoolean(KEY_PHOTO_ENABLED, true);
	}

	public void setPhotoEnabled(boolean enabled) {
		putValue(KEY_PHOTO_ENABLED, enabled);
	}

	public boolean isShowEnabled() {
		return isPhotoEnabled();
	}

	/** Whether the ring stream was muted by the plug-in and must be unmuted after the call. */
	public boolean isRingMuted(boolean def) {
		return getBoolean(KEY_RING_MUTED, def);
	}

	public void setRingMuted(boolean muted) {
		putValue(KEY_RING_MUTED, muted);
	}

	public boolean isRingingMute(boolean def) {
		return isRingMuted(def);
	}

	public void setRingingMute(boolean muted) {
		setRingMuted(muted);
	}

	public void setStreamMuted(boolean muted) {
		setRingMuted(muted);
	}

	public int getCallMode(int def) {
		return getInt(KEY_CALL_MODE, def);
	}

	/**
	 * -1 until an index is stored with setHandlerIndex.
	 */
	public int getHandlerType() {
		return getInt(KEY_HANDLER_TYPE, -1);
	}

	public void setHandlerIndex(int index) {
		putValue(KEY_HANDLER_TYPE, index);
	}

	/**
	 * -1 until setExtractorIndex stores an index.
	 */
	public int getExtractorType() {
		return getInt(KEY_EXTRACTOR_TYPE, -1);
	}

	public void setExtractorIndex(int index) {
		putValue(KEY_EXTRACTOR_TYPE, index);
	}

	public boolean getInitFlag(boolean def) {
		return getBoolean(KEY_INIT_FLAG, def);
	}

	public void setInitFlag(boolean flag) {
		putValue(KEY_INIT_FLAG, flag);
	}

	/**
	 * 0f until a priority is stored, either directly or through setRating.
	 */
	public float getAppPriority() {
		return getFloat(KEY_APP_PRIORITY, 0f);
	}

	public void setAppPriority(float priority) {
		putValue(KEY_APP_PRIORITY, priority);
	}

	public void setRating(float rating) {
		setAppPriority(rating);
	}

	/**
	 * 0 until the first adjustment time is stored.
	 */
	public long getLastAdjustTime() {
		return getLong(KEY_LAST_ADJUST_TIME, 0L);
	}

	public void setLastAdjustTime(long time) {
		putValue(KEY_LAST_ADJUST_TIME, time);
	}

	public void setPriorityLoaded(boolean loaded) {
		putValue(KEY_PRIORITY_LOADED, loaded);
	}

	/** The app id (the member id the main app passes, or the lazy-mode brand); null clears it. */
	public void setAppId(String appId) {
		if (appId == null) {
			// Removing the key, rather than storing null, makes getMid fall back to ""; commit
			// writes synchronously on the calling thread.
			prefs.edit().remove(KEY_APP_ID).commit();
		} else {
			putValue(KEY_APP_ID, appId);
		}
	}

	public String getMid() {
		// PictureManager sends this value as the user key, so "" goes out when no id is stored.
		return getString(KEY_APP_ID, "");
	}

	public boolean isThemeCycle() {
		return getBoolean(KEY_THEME_CYCLE, false);
	}

	public void setThemeCycle(boolean cycle) {
		putValue(KEY_THEME_CYCLE, cycle);
	}

	/**
	 * The next theme index and the theme cursor both start at 0.
	 */
	public int getNextThemeIndex() {
		return getInt(KEY_NEXT_THEME_INDEX, 0);
	}

	public void setNextThemeIndex(int index) {
		putValue(KEY_NEXT_THEME_INDEX, index);
	}

	public int getThemeCursor() {
		return getInt(KEY_THEME_CURSOR, 0);
	}

	public void setThemeCursor(int cursor) {
		putValue(KEY_THEME_CURSOR, cursor);
	}

	/** Set once a theme zip has been applied; the call show then uses the theme. */
	public boolean isThemeCallShowEnabled() {
		return getBoolean(KEY_THEME_CALL_SHOW, false);
	}

	/**
	 * Writes the flag that isThemeCallShowEnabled reads.
	 */
	public void setStyleChanged(boolean changed) {
		putValue(KEY_THEME_CALL_SHOW, changed);
	}

	public long getLazyModelTime() {
		// -1 by default; PictureManager.updateLazyImages treats any value up to 0 as lazy mode
		// off.
		return getLong(KEY_LAZY_MODEL_TIME, -1L);
	}

	public void setLazyModelTime(long time) {
		putValue(KEY_LAZY_MODEL_TIME, time);
	}

	/** The key of the lazy image window in lazy_ver_info: the lazy model time stored there. */
	public long getUserKey() {
		return getLazyModelTime();
	}

	/** Time of the last lazy image list update, 0 before the first one. */
	public long getUpdateTime() {
		return getLong(KEY_UPDATE_TIME, 0L);
	}

	public void setUpdateTime(long time) {
		putValue(KEY_UPDATE_TIME, time);
	}

	/**
	 * "" when no area code is stored.
	 */
	public String getAreaCode() {
		return getString(KEY_AREA_CODE, "");
	}

	public void setMaxId(long id) {
		putValue(KEY_MAX_ID, id);
	}

	public void setMinId(long id) {
		putValue(KEY_MIN_ID, id);
	}
}
