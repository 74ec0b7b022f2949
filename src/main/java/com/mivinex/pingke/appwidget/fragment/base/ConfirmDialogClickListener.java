/*
 * Click handler passed to ChargeDialog. It calls CommonUtils.openDianleOrWebView with the activity
 * and then dismisses the fragment's current styleDialog.
 */
package com.mivinex.pingke.appwidget.fragment.base;

import android.view.View;

import com.mivinex.pingke.common.util.CommonUtils;

class ConfirmDialogClickListener implements View.OnClickListener {
    final BaseListFragment owner;

    ConfirmDialogClickListener(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        CommonUtils.openDianleOrWebView(owner.getActivity());
        // Refers to the dialog that handler message 2 or 6 stored last.
        owner.styleDialog.dismiss();
    }
}
