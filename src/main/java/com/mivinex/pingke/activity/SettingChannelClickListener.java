/*
 * Counts taps on the about entry in settings and shows the channel id from DeviceInfo in a long
 * toast.
 */
package com.mivinex.pingke.activity;

import android.view.View;
import android.widget.Toast;

import com.mivinex.pingke.statistics.common.DeviceInfo;

class SettingChannelClickListener implements View.OnClickListener {
    final SettingActivity settingActivity;

    SettingChannelClickListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(View v) {
        settingActivity.aboutClickCount++;
        if (settingActivity.aboutClickCount > 6) {
            // 点击7次时显示渠道ID
            String channelId = DeviceInfo.getChannelId(settingActivity);
            Toast.makeText(settingActivity, String.format("ChannelId : %s", channelId), Toast.LENGTH_LONG).show();
            // After the reset to 0, the next toast needs seven more taps.
            settingActivity.aboutClickCount = 0;
        }
    }
}
