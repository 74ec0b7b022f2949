/*
 * Shows two clickable rows, btn_takePhoto and btn_photos, and gives both the same caller-supplied
 * listener, which must tell them apart by view id.
 */
package com.mivinex.pingke.appwidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.prirara.call.R;

public class PicSourceDialog extends Dialog  {

	private View.OnClickListener clickListener;


	public PicSourceDialog(Context context,
						   View.OnClickListener clickListener) {
		super(context, R.style.CustDialog);
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_selectpic);
		LinearLayout takePhotoBtn = (LinearLayout) findViewById(R.id.btn_takePhoto);
		LinearLayout photosBtn = (LinearLayout) findViewById(R.id.btn_photos);

		// Neither row dismisses the dialog here.
		takePhotoBtn.setOnClickListener(clickListener);
		photosBtn.setOnClickListener(clickListener);

		setCanceledOnTouchOutside(true);
	}

}
