/*
 * Keeps one lazily created instance that owns at most one progress dialog at a time, plus a static
 * alert dialog that can be dismissed from anywhere.
 */
package com.mivinex.pingke.common.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogManager {

	private static DialogManager instance;
	
	private static AlertDialog sharedAlertDialog;
	private ProgressDialog progressDialog;

	private AlertDialog firstDialog = null;
	private AlertDialog secondDialog = null;
	
	private DialogManager() {
	}

	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager(); 
		}
		return instance;
	}
	
	/**
	 * Dismisses any showing progress dialog first, so repeated calls replace rather than stack
	 * dialogs.
	 */
	public void showProgress(Context context, String message, boolean cancelable) {
		dismissProgress();
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}
	
	public void dismissProgress()
	{
		// The reference is cleared only when the dialog was showing.
		if (progressDialog != null && progressDialog.isShowing()) 
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public void dismissSharedAlert() {
		if (sharedAlertDialog != null && sharedAlertDialog.isShowing()) {
			sharedAlertDialog.dismiss();
		}
	}
}
