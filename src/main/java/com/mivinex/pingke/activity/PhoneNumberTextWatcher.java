/*
 * Checks a phone number as it is typed in PersonalActivity's bind-phone dialog. It sets an error
 * on the field when the typed start cannot begin a mobile number, and enables the get-code button
 * only for a full 11-character number that CommonUtils.isMobileNumber accepts.
 */
package com.mivinex.pingke.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.prirara.call.R;
import com.mivinex.pingke.common.util.CommonUtils;

class PhoneNumberTextWatcher implements TextWatcher {
    final PersonalActivity.BindPhoneDialog phoneEditHolder;

    PhoneNumberTextWatcher(PersonalActivity.BindPhoneDialog phoneEdit) {
        phoneEditHolder = phoneEdit;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        boolean recoverColor = true;
        // the auth button is on only while the number is a valid one
        phoneEditHolder.owner.getAuthButton.setEnabled(false);
        // Only lengths 1, 2, 3 and 11 are tested, and every other length, including 0, sets no
        // error. For example, "2" gets the error, "13" passes, and "135" passes only if
        // CommonUtils.isMobilePrefix accepts it.
        switch (length) {
            case 1:
                if (s.charAt(0) == '1') {
                    recoverColor = false;
                }
                break;
            case 2:
                // The two-digit prefixes are listed here directly, while three digits are checked
                // by CommonUtils.
                if (s.toString().equals("18") || s.toString().equals("15") || s.toString().equals("13")
                        || s.toString().equals("14")) {
                    recoverColor = false;
                }
                break;
            case 3:
                if (CommonUtils.isMobilePrefix(s.toString())) {
                    recoverColor = false;
                }
                break;
            case 11:
                if (CommonUtils.isMobileNumber(s.toString())) {
                    phoneEditHolder.owner.getAuthButton.setEnabled(true);
                    recoverColor = false;
                }
                break;
            default:
                recoverColor = false;
                break;
        }
        if (recoverColor) {
            phoneEditHolder.owner.phoneEdit.setError(phoneEditHolder.owner.getString(R.string.p_unvalid_phone_number));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
