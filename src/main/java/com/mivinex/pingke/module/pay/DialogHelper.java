/*
 * Keeps an AlertDialog.Builder and a tag string; dismiss acts only when the builder has been set.
 */
package com.mivinex.pingke.module.pay;

import android.app.AlertDialog;

public class DialogHelper {
	
    static String alixPayTag = "AlixPay";
    private AlertDialog.Builder dialogBuilder;

    public void dismiss() {
        if (dialogBuilder != null) {
        	dialogBuilder.create().dismiss();
		}
    }

}
