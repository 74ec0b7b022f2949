/*
 * Turns the payment SDK's result code into a toast and a call on the manager's ResultCallback.
 * Success is reported only for code 1001 with a signature that PayRequest.isLegalSign accepts
 * against manager.signKey. Code 1003 only toasts and logs, leaving the callback uncalled, and
 * every other code reports failure.
 */
package com.mivinex.pingke.module.iapppay;

import android.widget.Toast;

import com.iapppay.mpay.ifmgr.IPayResultCallback;
import com.iapppay.mpay.tools.PayRequest;
import com.mivinex.pingke.common.log.Logger;

class PayResultHandler implements IPayResultCallback{
	
	final PaymentManager manager;
	
	PayResultHandler(PaymentManager manager) {
		this.manager = manager;
	}

	@Override
	public void onPayResult(int resultCode, String signValue, String resultInfo){
		if (1001 == resultCode){
			Logger.warn(PaymentManager.TAG, "signValue = " + signValue);
			// Under code 1001, a null signature is reported as a failure before any verification
			// is attempted.
			if (signValue == null){
				Logger.warn(PaymentManager.TAG, "signValue is null ");
				Toast.makeText(manager.activity, "没有签名值", Toast.LENGTH_SHORT).show();
				
				// manager.callback stays null until setCallback is called, so it must be set
				// before pay is used.
				manager.callback.onFailure();
				return;
			}
			
			Logger.warn(PaymentManager.TAG, signValue + " ");
			if (PayRequest.isLegalSign(signValue, manager.signKey)){
				Logger.warn(PaymentManager.TAG, "islegalsign: true");
				Toast.makeText(manager.activity, "支付成功", Toast.LENGTH_SHORT).show();
				
				manager.callback.onSuccess();
			}else{
				Toast.makeText(manager.activity, "支付成功，但是验证签名失败", Toast.LENGTH_SHORT).show();
				
				manager.callback.onFailure();
			}
			
		}else if (1003 == resultCode){
			Toast.makeText(manager.activity, "取消支付", Toast.LENGTH_SHORT).show();
			Logger.warn(PaymentManager.TAG, "return cancel");
			
		}else{
			Toast.makeText(manager.activity, "支付失败", Toast.LENGTH_SHORT).show();
			
			manager.callback.onFailure();
		}
	}
}
