/*
 * Runs the list fragment's UI actions on the handler thread, keyed by message code. Code 1
 * refreshes the list and clears progress indicators. Codes 2 and 6 show a ChargeDialog in mode 2
 * or 1, and code 3 shows a BuySuccessDialog. Code 4 shows a loading dialog, code 7 shows a network
 * toast, and codes 5 and 8 open SetPhotoActivity. Unknown codes are ignored.
 */
package com.mivinex.pingke.appwidget.fragment.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.PingKeApp;
import com.mivinex.pingke.activity.SetPhotoActivity;
import com.mivinex.pingke.appwidget.view.dialog.BuySuccessDialog;
import com.mivinex.pingke.appwidget.view.dialog.ChargeDialog;
import com.mivinex.pingke.common.util.DialogManager;
import com.mivinex.pingke.model.vo.StyleDetail;

class BaseListHandler extends Handler {
    final BaseListFragment owner;

    BaseListHandler(BaseListFragment owner) {
        this.owner = owner;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Sent after loading or a finished download. The list redraws, and both the inline
            // progress bar and the shared progress dialog are hidden.
            case 1:
                if (owner.adapter != null) {
                    owner.adapter.notifyDataSetChanged();
                }
                owner.hideProgress();
                DialogManager.getInstance().dismissProgress();
                break;
            case 2:
                DialogManager.getInstance().dismissProgress();
                // msg.obj must be a StyleDetail; any other object throws ClassCastException here.
                StyleDetail style = (StyleDetail) msg.obj;
                // The new dialog replaces owner.styleDialog, and the cancel listener dismisses
                // that field. A later message 2 or 6 therefore redirects the dismiss to the newer
                // dialog.
                owner.styleDialog = new ChargeDialog(owner.getActivity(),
                        2, style, owner.dialogCancelListener);
                owner.styleDialog.show();
                break;
            case 3:
                // msg.obj must be non-null; its text is what the success dialog displays.
                String str = msg.obj.toString();
                BuySuccessDialog buySuccessDialog = new BuySuccessDialog(
                        owner.getActivity(), str);
                buySuccessDialog.show();
                break;
            case 4:
                DialogManager.getInstance().showProgress(owner.getActivity(),
                        owner.getString(R.string.loading), true);
                break;
            case 5:
                // Opens the photo screen only while PingKeApp.lastCallTime is still 0. Otherwise
                // the message has no effect.
                if (PingKeApp.lastCallTime == 0) {
                    Intent intent = new Intent(owner.getActivity(),
                            SetPhotoActivity.class);
                    // The static flag is set before the activity starts, so the new screen can
                    // read it as soon as it is created.
                    SetPhotoActivity.isPhotoUpdated = true;
                    owner.getActivity().startActivity(intent);
                    owner.getActivity().overridePendingTransition(
                            R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case 6:
                DialogManager.getInstance().dismissProgress();
                style = (StyleDetail) msg.obj;
                owner.styleDialog = new ChargeDialog(owner.getActivity(),
                        1, style, owner.dialogCancelListener);
                owner.styleDialog.show();
                break;
            case 7:
                Toast.makeText(owner.getActivity(),
                        owner.getString(R.string.check_network), 1500).show();
                DialogManager.getInstance().dismissProgress();
                break;
            case 8:
                // Same as case 5, but with no lastCallTime check.
                Intent intent = new Intent(owner.getActivity(),
                        SetPhotoActivity.class);
                SetPhotoActivity.isPhotoUpdated = true;
                owner.getActivity().startActivity(intent);
                owner.getActivity().overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);
            default:
                break;
        }
    }
}
