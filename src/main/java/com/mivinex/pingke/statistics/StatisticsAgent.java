/*
 * Records usage statistics: init and the page and event reports post tasks to one daemon worker
 * thread, so records are saved in call order and the session fields are updated by those tasks.
 * Records go to per-type files through LogFileWriter; init posts the shared reportTask, and
 * scheduleReport keeps at most one future of it pending. Settings fetched from the server are
 * committed to the agent's SharedPreferences, where init reads the interval and registers
 * intervalListener. init must run first, because it sets appContext.
 */
package com.mivinex.pingke.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivinex.pingke.statistics.common.AppConfig;
import com.mivinex.pingke.statistics.common.CrashHandler;
import com.mivinex.pingke.statistics.common.DeviceInfo;
import com.mivinex.pingke.statistics.common.HttpUtils;
import com.mivinex.pingke.statistics.common.LogTypeE;
import com.mivinex.pingke.statistics.packet.DeviceInfoPacket;
import com.mivinex.pingke.statistics.packet.SendResult;
import com.mivinex.pingke.statistics.upload.LogFileSender;
import com.mivinex.pingke.statistics.upload.LogFileWriter;
import com.mivinex.pingke.statistics.upload.model.LogRecord;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计模块入口
 * Records are written by one worker thread into LogFileWriter's files; LogFileSender uploads
 * them at init and then every reportInterval seconds (setting "report_interval_time").
 * Records: INIT_INFO {CT,IMSI,CVC,CVN,SDKV,EOT} per init; OPR_DETAIL_INFO {SID,OPOI,ST,ET,DUR} per
 * resumed/paused page; EVENT_INFO {SID,EID,LB?,EOT} per event.
 * Online config: POST (gzip, as the uploads) AppConfig.serverUrl + "/statistics/config.json" with
 * a packet FID 0xF04 whose DATA is the terminal info; reply
 * {"INFO":{"report_policy":"0","report_interval_time":"60"},"UPDATE":{the LogRecord fields key (version),
 * title (time), tag (description), type (size in bytes), value (APK url), description ("true" = forced)}};
 * "UPDATE" is left out when there is none.
 */
public class StatisticsAgent {

	public interface UpdateCallback {
		void onFinished();
	}

	/**
	 * Any other sendMode value makes reportEvent store the body without trying the network.
	 */
	public static final int SEND_NOW = 0;

	static Context appContext = null;
	/**
	 * Seconds between uploads; this stays 60 until init reads a stored setting, and
	 * rescheduleReport overwrites it.
	 */
	static int reportInterval = 60;

	/**
	 * Kept in a static field because SharedPreferences holds registered listeners only weakly; one
	 * object is created and then shared by every init call.
	 */
	private static IntervalChangeListener intervalListener = null;
	/**
	 * A single thread, created lazily, so posted tasks run one at a time in the order they were
	 * posted.
	 */
	private static ScheduledExecutorService worker = null;
	/**
	 * The single pending upload; scheduleReport cancels it before planning another, so uploads
	 * never stack up.
	 */
	private static ScheduledFuture<?> reportFuture = null;
	private static final Runnable reportTask = new ReportTask();

	/**
	 * Session state written by the worker tasks: resumeTime 0 means no page is open, and pauseTime
	 * 0 means no page has paused yet.
	 */
	private static String sessionId = null;
	private static long resumeTime = 0;
	private static long pauseTime = 0;

	StatisticsAgent() {
	}

	/**
	 * Synchronized so that two first callers end up with one executor; the daemon thread does not
	 * keep the VM alive on its own.
	 */
	private static synchronized ScheduledExecutorService getWorker() {
		if (worker == null) {
			worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "statistics agent");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return worker;
	}

	/**
	 * The wrapper prints any exception, so one failing task does not disturb the tasks queued
	 * after it.
	 */
	private static void post(final Runnable task) {
		getWorker().execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences("mivinex_statistics_agent_online_setting_"
				+ context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * 初始化: 记录启动信息, 注册上报间隔监听, 上传缓存日志并开始定时上报
	 */
	public static void init(Context context) {
		// Only the application context is kept, since it lives in a static field that later tasks
		// read.
		appContext = context.getApplicationContext();
		SharedPreferences settings = getSettings(appContext);
		synchronized (StatisticsAgent.class) {
			if (intervalListener == null) {
				intervalListener = new IntervalChangeListener();
			}
			settings.registerOnSharedPreferenceChangeListener(intervalListener);
		}
		// The setting is stored as text; a value such as "abc" throws, and the current interval is
		// kept.
		try {
			reportInterval = Integer.valueOf(settings.getString("report_interval_time",
					String.valueOf(reportInterval)));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		post(new Runnable() {
			@Override
			public void run() {
				Context context = appContext;
				// The first record of the packet's DATA array is stored on its own, stamped with
				// the time it was taken.
				JSONObject record = new DeviceInfoPacket(context, (short) 0xF01).toJson()
						.optJSONArray("DATA").optJSONObject(0);
				try {
					record.put("EOT", System.currentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
				}
				saveRecord(context, LogTypeE.INIT_INFO, record);
			}
		});
		// Posted after the init record task, so on the single worker that record is already
		// written when the first upload runs.
		post(reportTask);
	}

	public static void installCrashHandler(Context context) {
		CrashHandler handler = CrashHandler.getInstance();
		if (Thread.getDefaultUncaughtExceptionHandler() != handler) {
			handler.init(context);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/**
	 * 获取在线配置 (上报策略, 上报间隔)
	 */
	public static void requestConfig(Context context) {
		// Runs on a new thread because network requests are not allowed on the main thread; the
		// result only reaches the settings that fetchConfig saves.
		final Context appCtx = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchConfig(appCtx);
			}
		}).start();
	}

	/**
	 * 检查更新: 有新版本时显示升级界面, 否则立即回调 listener
	 */
	public static void initWithUpdateCallback(final Activity activity,
			final StatisticsHelper.OnFinishListener listener) {
		final Context context = activity.getApplicationContext();
		// The fetch runs on a background thread, while the dialog and the listener run on the main
		// looper.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject config = fetchConfig(context);
				final JSONObject update = config == null ? null : config.optJSONObject("UPDATE");
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// With no update, a failed fetch or a closing activity, the listener is
						// called at once, so the caller is never left waiting.
						if (update == null || activity.isFinishing()) {
							if (listener != null) {
								listener.onFinished();
							}
							return;
						}
						LogRecord record = new LogRecord();
						record.key = update.optString("key");
						record.title = update.optString("title");
						record.tag = update.optString("tag");
						record.type = update.optInt("type");
						record.value = update.optString("value");
						// A missing description defaults to "false", so an update is forced only
						// when the server says so.
						record.description = update.optString("description", "false");
						UpdateManager manager = UpdateManager.getInstance();
						manager.init(activity, record);
						manager.setListener(listener);
						manager.showOptionalUpdateDialog(activity);
					}
				});
			}
		}).start();
	}

	/**
	 * Returns null when offline, when the request fails or returns an empty body, or on any
	 * exception such as malformed JSON. INFO values are committed before the config is returned,
	 * so both callers update the settings.
	 */
	private static JSONObject fetchConfig(Context context) {
		try {
			if (!DeviceInfo.isNetworkAvailable(context)) {
				return null;
			}
			SendResult result = HttpUtils.postGzipData(AppConfig.serverUrl
					+ "/statistics/config.json",
					new DeviceInfoPacket(context, (short) 0xF04).toJson().toString());
			if (!result.isSuccess() || TextUtils.isEmpty(result.getMessage())) {
				return null;
			}
			JSONObject config = new JSONObject(result.getMessage());
			JSONObject info = config.optJSONObject("INFO");
			if (info != null && info.has("report_policy")) {
				saveSetting(context, "report_policy", info.getString("report_policy"));
			}
			if (info != null && info.has("report_interval_time")) {
				saveSetting(context, "report_interval_time",
						info.getString("report_interval_time"));
			}
			return config;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void reportPageView(Context context, String pageName) {
		post(new CountEventTask(context, pageName));
	}

	/** extra is not recorded; the callers pass null. */
	public static void reportFlow(Context context, String event, String id, Object extra) {
		post(new CountEventWithLabelTask(context, event, id));
	}

	public static void reportKeyValue(Context context, String key, String value) {
		post(new CountEventWithLabelTask(context, key, value));
	}

	/** Called when a page pauses: closes the page's record. */
	public static void onPause(Activity activity) {
		post(new EndSessionTask(activity));
	}

	/** Called when a page resumes: starts the page's record (a new session after sessionTimeout). */
	public static void onResume(Activity activity) {
		post(new StartSessionTask(activity));
	}

	/**
	 * Sends one packet at once; if that fails it is kept in the type's file. Runs on the caller's
	 * thread (CrashHandler calls it just before the process dies).
	 */
	public static void sendLog(Context context, LogTypeE logType, String path, JSONObject json) {
		try {
			reportEvent(context, logType.name(), path, json.toString(), SEND_NOW);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SEND_NOW posts body to AppConfig.serverUrl + path and keeps it in the file of logType only
	 * if that fails; any other mode keeps it in the file for the next upload (a packet's DATA
	 * records, or body itself when it is a single record).
	 */
	public static void reportEvent(Context context, String logType, String path, String body,
			int sendMode) throws Exception {
		// Without a network the post is not tried, and a failed post falls through, so a failed
		// SEND_NOW packet is stored just like a cached one.
		if (sendMode == SEND_NOW && DeviceInfo.isNetworkAvailable(context)) {
			if (HttpUtils.postGzipData(AppConfig.serverUrl + path, body).isSuccess()) {
				return;
			}
		}
		// a packet keeps its records, as the type's file holds records, not packets
		JSONObject packet = new JSONObject(body);
		JSONArray records = packet.optJSONArray("DATA");
		for (int i = 0; records != null && i < records.length(); i++) {
			saveRecord(context, LogTypeE.valueOf(logType), records.getJSONObject(i));
		}
		if (records == null) {
			saveRecord(context, LogTypeE.valueOf(logType), packet);
		}
	}

	public static void saveSetting(Context context, String key, String value) {
		getSettings(context).edit().putString(key, value).commit();
	}

	private static void saveRecord(Context context, LogTypeE logType, JSONObject record) {
		new LogFileWriter(context, record, logType).run();
	}

	// ---- worker thread (the posted tasks) ----

	static void startSession(Context context) {
		long now = System.currentTimeMillis();
		// A new id is made on the first resume, or when the last pause is more than
		// AppConfig.sessionTimeout milliseconds old; a resume at pause + sessionTimeout + 1 starts
		// a new session, while an earlier resume keeps the id.
		if (sessionId == null || (pauseTime > 0 && now - pauseTime > AppConfig.sessionTimeout)) {
			sessionId = DeviceInfo.buildSign(now);
		}
		resumeTime = now;
	}

	static void endSession(Context context) {
		long now = System.currentTimeMillis();
		// A pause without an open page, such as a second onPause, writes nothing.
		if (resumeTime == 0) {
			return;
		}
		JSONObject record = new JSONObject();
		try {
			record.put("SID", sessionId);
			record.put("OPOI", DeviceInfo.getContextClassName(context));
			record.put("ST", resumeTime);
			record.put("ET", now);
			record.put("DUR", now - resumeTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared so that a further pause writes no duplicate; pauseTime feeds the timeout check
		// in the next startSession.
		resumeTime = 0;
		pauseTime = now;
		saveRecord(context.getApplicationContext(), LogTypeE.OPR_DETAIL_INFO, record);
	}

	static void countEvent(Context context, String event) {
		// A null label makes org.json's put drop the LB key, so plain events carry no label.
		countEventWithLabel(context, event, null);
	}

	static void countEventWithLabel(Context context, String key, String value) {
		JSONObject record = new JSONObject();
		try {
			record.put("SID", sessionId);
			record.put("EID", key);
			record.put("LB", value);
			record.put("EOT", System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
		saveRecord(context, LogTypeE.EVENT_INFO, record);
	}

	/** Uploads the cached files now and plans the next upload after reportInterval seconds. */
	static void startReporting(Context context) {
		// Without a context nothing is uploaded and no next run is planned, which stops periodic
		// reporting.
		if (context == null) {
			return;
		}
		if (DeviceInfo.isNetworkAvailable(context)) {
			new LogFileSender(context).run();
		}
		// Planned even when offline, so uploads resume once the network returns.
		scheduleReport(reportInterval);
	}

	static void rescheduleReport(int interval) {
		reportInterval = interval;
		scheduleReport(interval);
	}

	/**
	 * Synchronized so that the cancel and the new schedule happen as one step; cancel(false) does
	 * not interrupt an upload already running.
	 */
	private static synchronized void scheduleReport(int interval) {
		if (reportFuture != null) {
			reportFuture.cancel(false);
		}
		reportFuture = getWorker().schedule(reportTask, interval, TimeUnit.SECONDS);
	}
}
