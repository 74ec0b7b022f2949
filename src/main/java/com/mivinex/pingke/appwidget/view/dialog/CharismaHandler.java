package com.mivinex.pingke.appwidget.view.dialog;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.prirara.call.R;

class CharismaHandler extends Handler {
	
	final ConfirmBuyDialog dialog;

	CharismaHandler(ConfirmBuyDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Rebuilt on every tick; style and profile must be non-null.
		String tips = dialog.style.title
				+ dialog.context.getString(R.string.theme_need_meili_up_to)
				+ dialog.style.minCharisma
				+ dialog.context.getString(R.string.now_meili)
				+ dialog.profile.uCharisma;
		dialog.tipsView.setText(new SpannableStringBuilder(tips));
		dialog.cancelButton.setVisibility(View.GONE);
		dialog.confirmButton.setText(dialog.context
				.getString(R.string.continue_)
				+ "("
				+ dialog.countdown
				+ dialog.context.getString(R.string.seconds) + ")");
		// From 8, the listener, if any, fires on the tick that writes 1, and the dialog stays open.
		// A negative count stops without any call.
		dialog.countdown--;
		if (dialog.countdown > 0)
			sendEmptyMessageDelayed(1, 1000);
		else if (dialog.countdown == 0 && dialog.onConfirmListener != null) {
			dialog.onConfirmListener.onClick(null);
		}
	}
}
