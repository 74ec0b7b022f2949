/*
 * Stand-in for the iapppay payment SDK's entry point (com.iapppay.mpay.ifmgr.SDKApi). There is no payment
 * service here: every startPay answers "pay failed" (not paid) on the main thread. Only a test may make the
 * next startPay answer paid, through setNextPayResultForTest.
 */
package com.iapppay.mpay.ifmgr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SDKApi {

	public static final int PAY_FAIL = 1002;

	private static int nextResultCode = PAY_FAIL;
	private static String nextSignValue = null;

	public static void init(Activity activity, int screenType, String appId) {
	}

	public static void preGettingData(Activity activity, String appId) {
	}

	/**
	 * The activity and params are ignored, so no payment screen appears, unlike the SDK, which
	 * opens its pay interface with them.
	 */
	public static void startPay(Activity activity, String params, final IPayResultCallback callback) {
		final int resultCode = nextResultCode;
		final String signValue = nextSignValue;
		nextResultCode = PAY_FAIL;
		nextSignValue = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(resultCode, signValue, resultCode == PAY_FAIL ? "not paid" : null);
			}
		});
	}

	/** Test only: the result the next startPay reports (e.g. 1001, paid, with a signed value). */
	public static void setNextPayResultForTest(int resultCode, String signValue) {
		nextResultCode = resultCode;
		nextSignValue = signValue;
	}
}
