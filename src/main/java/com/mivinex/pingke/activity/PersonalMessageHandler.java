/*
 * Handler for the personal screen; it runs on the looper of the thread that created it. Background
 * tasks post message codes here, and each case updates the views or the profile.
 */
package com.mivinex.pingke.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.view.dialog.ConfirmDialog;
import com.mivinex.pingke.common.util.PreferenceHelper;

class PersonalMessageHandler extends Handler {
	final PersonalActivity activity;

	PersonalMessageHandler(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Case 0: the server rejected the auth code.
		case 0: {
			Toast.makeText(activity, R.string.p_unvalid_code, Toast.LENGTH_SHORT).show();
			break;
		}
		// Case 1: bind succeeded. The typed number becomes the profile phone, 20 gold is added and
		// saved through profileStore, and the phone label becomes plain left-aligned text with its
		// click listener removed.
		case 1: {
			activity.dismissBindDialog();
			activity.phoneText.setText(activity.phoneEdit.getText().toString());
			activity.profile.utel = activity.phoneEdit.getText().toString();
			activity.profile.goldCoin += 20L;
			activity.goldText.setText(String.valueOf(activity.profile.goldCoin));
			activity.profileStore.updatePerson(activity.profile);
			activity.phoneText.setLayoutParams(activity.phoneLayoutParams);
			activity.phoneText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			activity.phoneText.setBackgroundColor(Color.TRANSPARENT);
			activity.phoneText.setOnClickListener(null);
			Toast.makeText(activity, R.string.p_bind_success, Toast.LENGTH_SHORT).show();
			break;
		}
		// Case 2: arg1 is added to gold and arg2 to charisma, then both labels are refreshed.
		case 2: {
			activity.profile.goldCoin += msg.arg1;
			activity.profile.uCharisma += msg.arg2;
			activity.goldText.setText(String.valueOf(activity.profile.goldCoin));
			activity.charmText.setText(String.valueOf(activity.profile.uCharisma));
			Toast.makeText(activity, R.string.charge_success_tip, Toast.LENGTH_SHORT).show();
			break;
		}
		// Case 3: one countdown tick. The count is decremented before it is shown, so starting
		// from 60 the button first reads 59. At 0 the countdown stops, the count resets to 60 and
		// the button is re-enabled.
		case 3: {
			activity.countdownSeconds--;
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(activity.getString(R.string.p_re_get_code)).append("(").append(activity.countdownSeconds)
					.append(")");
			activity.getAuthButton.setText(stringBuilder.toString());
			if (activity.countdownSeconds == 0) {
				activity.stopCountdown();
				activity.countdownSeconds = 60;
				activity.getAuthButton.setEnabled(true);
			}
			break;
		}
		// Case 4: reloads the profile from the database after a fetch and rebinds the views.
		case 4: {
			activity.profile = activity.profileStore
					.findByMid(PreferenceHelper.getMid(activity.getApplicationContext()));
			activity.bindUserProfile();
			break;
		}
		case 5: {
			Toast.makeText(activity, R.string.p_bind_fail, Toast.LENGTH_SHORT).show();
			break;
		}
		// Case 6: the number is already bound, so the bind dialog closes and a confirm dialog is
		// shown.
		case 6: {
			ConfirmDialog dialog = new ConfirmDialog(activity, activity.clickListener);
			activity.dismissBindDialog();
			dialog.show();
			break;
		}
		case 7: {
			Toast.makeText(activity, R.string.charge_fail_tip, Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
	}
}
