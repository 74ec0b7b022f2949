/*
 * Starts an iapppay purchase for one ware and relays the outcome. The constructor initialises the
 * SDK with the activity and the app id. pay builds a PayRequest from the notify URL, app id, ware
 * id, quantity 1, order id, price and, when one is given, a transaction number. It signs the
 * request with signKey and starts the payment with a PayResultHandler. setCallback must run before
 * a result arrives, because the handler calls callback directly.
 */
package com.mivinex.pingke.module.iapppay;

import android.app.Activity;
import android.text.TextUtils;

import com.iapppay.mpay.ifmgr.SDKApi;
import com.iapppay.mpay.tools.PayRequest;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.module.pay.ResultCallback;

public class PaymentManager {

	/**
	 * Package-visible so that PayResultHandler logs under the same tag.
	 */
	static final String TAG = PaymentManager.class.getName();
	
	private String appId = "YOUR_IAPPPAY_APP_ID";
	
	/**
	 * Package-visible because PayResultHandler checks returned signatures against this same key.
	 */
	String signKey = "YOUR_IAPPPAY_SIGN_KEY";
	
	/**
	 * Built once per instance from AppPaths.apiUrl and sent to the SDK as the notifyurl parameter.
	 */
	private final String notifyUrl = AppPaths.apiUrl + "/doc/iapppay/notify.html";

	ResultCallback callback = null;
	
	Activity activity;
	
	public PaymentManager(Activity activity) {
		this.activity = activity;
		SDKApi.init(activity, 1, appId);
		SDKApi.preGettingData(activity, appId);
	}
	
	public void pay(int waresId, final int price, String orderId, final String transactionNumber) {

		Logger.debug(TAG, "NOTIFY_URL==>"+ notifyUrl);
		Logger.debug(TAG, "waresid==>" + waresId);
		Logger.debug(TAG, "price==>" + price);
		Logger.debug(TAG, "orderid==>" + orderId);
		Logger.debug(TAG, "transactionNumber==>" + transactionNumber);

		PayRequest req = new PayRequest();
		req.addParam("notifyurl", notifyUrl);
		req.addParam("appid", appId); 
		req.addParam("waresid", waresId);
		req.addParam("quantity", 1);
		req.addParam("exorderno", orderId);
		req.addParam("price", price);
		
		// A null or empty transaction number leaves out cpprivateinfo entirely rather than sending
		// it empty.
		if (!TextUtils.isEmpty(transactionNumber)) {
			req.addParam("cpprivateinfo", transactionNumber);
		}

		// The signed parameter string covers every parameter added above, so any later addParam
		// would not be part of what is sent.
		String params = req.genSignedUrlParamString(signKey);
		
		SDKApi.startPay(activity, params, new PayResultHandler(this));
	}

	public void setCallback(ResultCallback callback){
		this.callback = callback;
	}
}
