/*
 * Starts DownloadService for a fixed APK URL on each tap of the test button, using the app name as
 * the title.
 */
package com.mivinex.pingke.activity;

import android.content.Intent;
import android.view.View;

import com.prirara.call.R;
import com.mivinex.pingke.service.DownloadService;

class TestDownloadClickListener implements View.OnClickListener {
    final TestActivity testActivity;

    TestDownloadClickListener(TestActivity testActivity) {
        this.testActivity = testActivity;
    }

    @Override
    public void onClick(View v) {
        Intent service = new Intent(testActivity, DownloadService.class);
        service.putExtra("title", testActivity.getString(R.string.app_name));
        // counter is post-incremented, so each tap sends the current value as titleId, and the
        // next tap sends one more.
        service.putExtra("titleId", String.valueOf(testActivity.counter++));
        service.putExtra("url", "http://download.example/android/app_android_V1.0.1.3_5000.apk");
        testActivity.startService(service);
    }
}
