/*
 * Turns message codes from ThemeDetailActivity's work into UI. Code 4 shows progress, 1 refreshes
 * the status, and 2 and 6 open the charge dialog. Code 3 shows the purchase success dialog, 7
 * shows the download failure state, 8 shows a network toast, and 5 moves on to SetPhotoActivity.
 * Codes that end a step usually dismiss the shared DialogManager progress first.
 */
package com.mivinex.pingke.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.view.dialog.BuySuccessDialog;
import com.mivinex.pingke.appwidget.view.dialog.ChargeDialog;
import com.mivinex.pingke.common.util.DialogManager;
import com.mivinex.pingke.model.vo.StyleDetail;

/**
 * 主题详情页的消息处理器
 */
class ThemeDetailHandler extends Handler {
    final ThemeDetailActivity themeDetailActivity;

    ThemeDetailHandler(ThemeDetailActivity themeDetailActivity) {
        this.themeDetailActivity = themeDetailActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                DialogManager.getInstance().dismissProgress();
                themeDetailActivity.refreshStatus();
                break;
            case 2:
                // Code 2 builds the charge dialog in mode 2 from the activity's own styleDetail
                // and does nothing when that is null. Code 6 uses mode 1 with a StyleDetail
                // carried in msg.obj.
                DialogManager.getInstance().dismissProgress();
                if (themeDetailActivity.styleDetail != null) {
                    themeDetailActivity.chargeDialog = new ChargeDialog(themeDetailActivity, 2,
                            themeDetailActivity.styleDetail, themeDetailActivity.buyClickListener);
                    themeDetailActivity.chargeDialog.show();
                }
                break;
            case 6:
                DialogManager.getInstance().dismissProgress();
                StyleDetail detail = (StyleDetail) msg.obj;
                themeDetailActivity.chargeDialog = new ChargeDialog(themeDetailActivity, 1,
                        detail, themeDetailActivity.buyClickListener);
                themeDetailActivity.chargeDialog.show();
                break;
            case 4:
                DialogManager.getInstance().showProgress(themeDetailActivity, themeDetailActivity.getString(R.string.loading), true);
                break;
            case 3:
                // msg.obj must not be null here, because its text is the coin figure shown in the
                // success dialog. This code leaves any progress dialog as it is.
                String coin = msg.obj.toString();
                themeDetailActivity.buySuccessDialog = new BuySuccessDialog(themeDetailActivity, coin);
                themeDetailActivity.buySuccessDialog.show();
                break;
            case 9:
                DialogManager.getInstance().dismissProgress();
                break;
            case 7:
                // The theme's zip did not download: the status says so, and a tap on it downloads again.
                themeDetailActivity.statusText.setText(R.string.download_fail);
                themeDetailActivity.statusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        themeDetailActivity.refreshStatus();
                    }
                });
                break;
            case 5:
                Intent intent = new Intent(themeDetailActivity, SetPhotoActivity.class);
                // The static flag is set before the activity is started, so SetPhotoActivity can
                // read it from its first lifecycle call.
                SetPhotoActivity.isPhotoUpdated = true;
                themeDetailActivity.startActivity(intent);
                themeDetailActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                themeDetailActivity.finish();
                // finish() does not stop this method, so the success dialog is still dismissed
                // after the screen change has been requested.
                if (null != themeDetailActivity.buySuccessDialog && themeDetailActivity.buySuccessDialog.isShowing()) {
                    themeDetailActivity.buySuccessDialog.dismiss();
                }
                break;
            case 8:
                // ThemeBuyClickListener sends code 8 when no network is available.
                Toast.makeText(themeDetailActivity, themeDetailActivity.getString(R.string.check_network), 1500).show();
                DialogManager.getInstance().dismissProgress();
                break;
            default:
                break;
        }
    }
}
