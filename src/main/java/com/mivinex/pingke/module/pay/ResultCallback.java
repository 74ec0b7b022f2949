/*
 * Two-outcome callback through which PaymentManager reports purchase results.
 */
package com.mivinex.pingke.module.pay;

public interface ResultCallback {

	void onSuccess();
	
	void onFailure();
}
