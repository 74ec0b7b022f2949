/*
 * Each report builds a small JSON data object, wraps it in an EventRecord of the given type and
 * serializes it on the caller's thread; only the HTTP post runs on TaskExecutor's parallel pool.
 * The server's answer is only logged at debug level, so a failed post is neither retried nor
 * reported to the caller.
 */
package com.mivinex.plugin.call.common.statistics;

import android.content.Context;

import com.mivinex.plugin.call.common.http.HttpManager;
import com.mivinex.plugin.call.common.log.Logger;
import com.mivinex.plugin.call.common.statistics.record.EventRecord;
import com.mivinex.plugin.call.common.util.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports each call show and the picture it showed to the statistics server, as one record
 * (FID, AK, TM, IDM, DATA) posted in the background.
 */
public class StatReporter {
	private static final String TAG = StatReporter.class.getName();

	/** Where the plug-in's records go. */
	public static String statUrl = "http://statistics.example/statistics/callshow";

	public static final short TYPE_SHOW = 1;
	public static final short TYPE_PICTURE = 2;

	public static void reportShow(Context context, String phoneNumber, boolean ringing) {
		JSONObject data = new JSONObject();
		try {
			data.put("OPH", phoneNumber);
			data.put("RINGING", ringing);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(context, TYPE_SHOW, data);
	}

	public static void reportPicture(Context context, String pictureId) {
		JSONObject data = new JSONObject();
		try {
			data.put("IMGID", pictureId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(context, TYPE_PICTURE, data);
	}

	private static void send(Context context, short type, Object data) {
		EventRecord record = new EventRecord(context, type);
		record.setData(data);
		// Serialized before the task is queued, so the posted body is fixed at call time.
		final JSONObject json = record.toJson();
		TaskExecutor.getInstance().executeParallel(new Runnable() {
			@Override
			public void run() {
				// statUrl is read when the task runs, so a change made before then applies to this
				// post.
				String result = HttpManager.getInstance().postJson(statUrl, json);
				Logger.debug(TAG, "report result==>" + result);
			}
		});
	}
}
