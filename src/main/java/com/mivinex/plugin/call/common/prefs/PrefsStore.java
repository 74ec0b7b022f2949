/*
 * Base class for typed access to one app-private SharedPreferences file, whose name each subclass
 * passes to the constructor. The file is opened once and reused for every call. Getters hand back
 * the stored value or the caller's default, and putValue writes one value synchronously.
 */
package com.mivinex.plugin.call.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsStore {

	protected String prefName = null;

	protected Context context = null;
	protected SharedPreferences prefs = null;

	protected PrefsStore(Context context, String prefName) {
		this.context = context;
		this.prefName = prefName;
		this.prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}


	public float getFloat(String key, float def) {
		return this.prefs.getFloat(key, def);
	}


	public int getInt(String key, int def) {
		return this.prefs.getInt(key, def);
	}


	public long getLong(String key, long def) {
		return this.prefs.getLong(key, def);
	}


	public String getString(String key, String def) {
		return this.prefs.getString(key, def);
	}

	/**
	 * Chooses the put method by the value's runtime type and returns commit's success flag; null
	 * or an unsupported type such as Double writes nothing and returns false.
	 */
	public boolean putValue(String key, Object value) {
		boolean result = false;
		SharedPreferences.Editor editor = prefs.edit();
		if (value instanceof String) {
		    result = editor.putString(key, (String) value).commit();
		} else if (value instanceof Integer) {
		    result = editor.putInt(key, ((Integer) value).intValue()).commit();
		} else if (value instanceof Boolean) {
		    result = editor.putBoolean(key, ((Boolean) value).booleanValue()).commit();
		} else if (value instanceof Float) {
			result = editor.putFloat(key, ((Float) value).floatValue()).commit();
		} else if (value instanceof Long) {
			result = editor.putLong(key, ((Long) value).longValue()).commit();
		}
		return result;
	}
	
	public boolean getBoolean(String key, boolean def) {
		return this.prefs.getBoolean(key, def);
	}
}
