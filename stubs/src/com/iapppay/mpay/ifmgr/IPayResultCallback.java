/*
 * Stand-in for the iapppay payment SDK's pay result callback (com.iapppay.mpay.ifmgr.IPayResultCallback).
 * resultCode 1001 = paid (signValue is the signed result), 1003 = cancelled, anything else = failed.
 */
package com.iapppay.mpay.ifmgr;

public interface IPayResultCallback {

	void onPayResult(int resultCode, String signValue, String resultInfo);
}
