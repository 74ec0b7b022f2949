/*
 * Starts the auth-code request. An empty phone field shows a toast and stops; otherwise the
 * countdown starts, the confirm button is enabled and pendingRunnable runs on a new thread.
 */
package com.mivinex.pingke.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.prirara.call.R;

class VerifyPhoneClickListener implements android.view.View.OnClickListener {

  final WebViewActivity activity;

  VerifyPhoneClickListener(WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    String phone = activity.phoneEdit.getText().toString();
    if (TextUtils.isEmpty(phone)) {
      // 提示用户输入手机号
      Toast.makeText(activity, R.string.dialog_input_number, Toast.LENGTH_SHORT).show();
      return;
    }

    // 点击以后就开始进行倒计时
    activity.startCountdown();
    activity.confirmButton.setEnabled(true);
    new Thread(activity.pendingRunnable).start();
  }
}
