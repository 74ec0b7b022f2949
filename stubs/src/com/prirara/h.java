/*
 * Stand-in for the offer-wall (Dianle) ad SDK's public entry point (com.prirara.h, obfuscated names
 * kept). There is no offer wall here: opening it shows nothing and no task ever earns points. The
 * stand-in keeps the SDK-side points balance (0 at start): a sync sets it, an award adds to it, a
 * query reports it; callbacks come on the main thread.
 */
package com.prirara;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps one process-wide points balance in static fields, starting at 0: a sync overwrites it, an
 * award adds to it, a query reads it, and each reports through its listener on the main thread.
 * Init and the setters only store values, which opening the wall merely logs.
 */
public class h {

	private static final String TAG = "OfferWallStandIn";
	private static final String CURRENCY = "points";

	private static String appKey = null;
	private static String userId = null;
	private static String activityName = null;
	private static String serviceName = null;
	private static long points = 0;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** SDK init with the app key. */
	public static void a(Activity activity, String key) {
		appKey = key;
	}

	/** The SDK's own offer-wall activity class name. */
	public static void b(String activityClassName) {
		activityName = activityClassName;
	}

	/** The SDK's own service class name. */
	public static void a(String serviceClassName) {
		serviceName = serviceClassName;
	}

	/** Sets the current user id. */
	public static void a(Context context, String id) {
		userId = id;
	}

	/** Opens the offer wall: not available in the stand-in, nothing is shown. */
	public static void a(Context context) {
		Log.i(TAG, "offer wall not available (app key " + appKey + ", user " + userId
				+ ", activity " + activityName + ", service " + serviceName + ")");
	}

	/** Queries the points balance. */
	public static void a(Context context, final e listener) {
		final long balance = points;
		post(new Runnable() {
			@Override
			public void run() {
				listener.a(CURRENCY, balance);
			}
		});
	}

	/** Awards (adds) points; reports the new balance. */
	public static void a(Context context, int amount, final f listener) {
		synchronized (h.class) {
			points += amount;
		}
		final long balance = points;
		post(new Runnable() {
			@Override
			public void run() {
				listener.a(balance);
			}
		});
	}

	/** Syncs (sets) the points balance; reports it. */
	public static void a(Context context, int amount, final g listener) {
		synchronized (h.class) {
			points = amount;
		}
		final long balance = points;
		post(new Runnable() {
			@Override
			public void run() {
				listener.a(CURRENCY, balance);
			}
		});
	}
}
