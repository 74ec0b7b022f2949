/*
 * Shows a reminder dialog on devices of a matching brand, each time it is asked, until the user
 * ticks the checkbox and presses OK.
 */
package com.mivinex.pingke.appwidget.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirara.call.R;
import com.mivinex.pingke.common.util.PreferenceHelper;

/**
 * 小米弹框提醒
 */
public class XiaomiRemindManager {
	private final String className = getClass().getName();

	Dialog dialog;
	private String brand;

	public XiaomiRemindManager() {
		// Read once here; later checks use this copy.
		brand = Build.BRAND;
	}

	public void showRemindIfNeeded(Context context) {
		// The dialog is shown only if both hold: the lower-cased brand contains the literal, and
		// the stored remind flag is still on.
		if (!brand.toLowerCase().contains("xiaomi")
				|| !PreferenceHelper.isXmRemind(context)) {
			return;
		}

		// Each qualifying call creates a new dialog and replaces the field that the click listener
		// reads.
		dialog = new Dialog(context);
		// Not cancelable, so only the OK button's listener closes it.
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(R.layout.dialog_xiaomi_remind);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000));

		TextView titleTxt = (TextView) dialog.findViewById(R.id.title_txt);
		titleTxt.setText(dialog.getContext().getString(R.string.xm_dia_title));

		CheckBox cb = (CheckBox) dialog.findViewById(R.id.select_box);

		dialog.findViewById(R.id.update_ok).setOnClickListener(
				new XiaomiRemindClickListener(this, cb, context));
	}
}
