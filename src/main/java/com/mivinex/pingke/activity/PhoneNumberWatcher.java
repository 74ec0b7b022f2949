package com.mivinex.pingke.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.prirara.call.R;
import com.mivinex.pingke.common.util.CommonUtils;

class PhoneNumberWatcher implements TextWatcher {

  final WebViewActivity.BoundPhoneDialog owner;

  PhoneNumberWatcher(WebViewActivity.BoundPhoneDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    int len = s.length();
    boolean invalid = false;
    // Only lengths 1, 2, 3 and 11 are checked; other lengths pass silently, and an error shown
    // earlier is not cleared here. The auth button is on only while the number is a valid one.
    owner.activity.getAuthButton.setEnabled(false);
    switch (len) {
      case 1:
        char c = s.charAt(0);
        if (c != '1') {
          invalid = true;
        }
        break;
      case 2:
        // Two digits must be 13, 15 or 18.
        if (!s.toString().equals("18") && !s.toString().equals("15")
            && !s.toString().equals("13")) {
          invalid = true;
        }
        break;
      case 3:
        String str = s.toString();
        if (!CommonUtils.isMobilePrefix(str)) {
          invalid = true;
        }
        break;
      case 11:
        if (!CommonUtils.isMobileNumber(s.toString())) {
          invalid = true;
        } else {
          // The auth button is enabled only for a valid 11-digit number.
          owner.activity.getAuthButton.setEnabled(true);
        }
        break;
    }

    if (invalid) {
      owner.activity.phoneEdit.setError(owner.activity.getString(R.string.p_unvalid_phone_number));
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable s) {

  }

}
