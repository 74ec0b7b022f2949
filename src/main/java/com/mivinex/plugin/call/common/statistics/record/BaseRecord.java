/*
 * Base for statistics records: each subclass supplies a payload through getData, and toJson wraps
 * it with the record type, the app key and a timestamp into one JSON object.
 */
package com.mivinex.plugin.call.common.statistics.record;

import android.content.Context;

import com.mivinex.plugin.call.common.statistics.StatisticsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本数据类
 */
abstract public class BaseRecord {

	protected Context context;
	protected short type;

	/**
	 * @param type
	 *            数据类型
	 */
	protected BaseRecord(Context context, short type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * 获取data
	 */
	protected abstract Object getData();

	/**
	 * TM and IDM come from one clock reading, so they match. A null payload leaves DATA out. A
	 * JSONException returns the partly filled object.
	 */
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("FID", type);
			json.put("AK", StatisticsUtil.getAppKey(context));
			long curTime = System.currentTimeMillis();
			json.put("TM", curTime);
			json.put("IDM", StatisticsUtil.getIdm(curTime));
			json.put("DATA", getData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
