/*
 * Settings menu that opens the recommendation web page, notification settings, feedback and an
 * about dialog, reporting a page view for each. The about dialog shows the version name, and in
 * debug builds ten logo taps show the channel id.
 */
package com.mivinex.pingke.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.call.BuildConfig;
import com.prirara.call.R;
import com.mivinex.pingke.common.AppPaths;
import com.mivinex.pingke.statistics.StatisticsAgent;
import com.mivinex.pingke.statistics.common.DeviceInfo;
import com.mivinex.pingke.common.util.PreferenceHelper;

public class SettingActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView jptjText, systemText, feedbackText, aboutText;
    private AlertDialog aboutDialog = null;

    private void initViews() {
        backButton.setOnClickListener(this);

        jptjText = (TextView) findViewById(R.id.set_jptj);
        // The recommendation entry is shown only when the software button preference is set.
        if (PreferenceHelper.isSoftwareBtnStatus(this)) {
            jptjText.setVisibility(View.VISIBLE);
        } else {
            jptjText.setVisibility(View.GONE);
        }

        systemText = (TextView) findViewById(R.id.set_system);
        feedbackText = (TextView) findViewById(R.id.set_feedback);
        aboutText = (TextView) findViewById(R.id.set_about);

        title.setTitleText(getString(R.string.my_setting));
        submitButton.setVisibility(View.GONE);

        jptjText.setOnClickListener(this);
        systemText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
    }

    /**
     * Counts logo taps in the current about dialog. showAboutDialog resets it.
     */
    int aboutClickCount = 0;

    /**
     * Closes any open about dialog before building a new one, so only one is shown at a time.
     */
    private void showAboutDialog() {
        dismissAboutDialog();
        aboutClickCount = 0;
        aboutDialog = new AlertDialog.Builder(this).create();
        aboutDialog.show();
        // The layout is set after show(), and its views are looked up from the shown dialog.
        aboutDialog.setContentView(R.layout.dialog_about);
        ImageView iconImageView = (ImageView) aboutDialog.findViewById(R.id.icon_image_view);
        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutClickCount++;
                // Fires only on exactly the tenth tap and only in debug builds. Later taps show
                // nothing.
                if (aboutClickCount == 10) { // 点击logo10次，显示当前渠道号
                    if (BuildConfig.DEBUG) {
                        Toast.makeText(SettingActivity.this, String.format("渠道号:%s",
                                DeviceInfo.getChannelId(SettingActivity.this)), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        TextView versionText = (TextView) aboutDialog.findViewById(R.id.version_txt);
        versionText.setText(String.format(getString(R.string.version),
                DeviceInfo.getVersionName(this)));
        aboutDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Clears the reference only when the dialog was showing.
     */
    private void dismissAboutDialog() {
        if (aboutDialog != null && aboutDialog.isShowing() && !aboutDialog.getContext().isRestricted()) {
            aboutDialog.dismiss();
            aboutDialog = null;
        }
    }

    @Override
    public void openActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens WebViewActivity on the recommendation URL with type 2.
        if (id == R.id.set_jptj) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", AppPaths.WapUrls.jpsoftUrl);
            intent.putExtra("type", 2);
            startActivity(intent);

            StatisticsAgent.reportPageView(SettingActivity.this,"page_blogroll");
        } else if (id == R.id.set_system) {
            openActivity(ShowNotificationActivity.class);
            StatisticsAgent.reportPageView(SettingActivity.this,"page_my_setting");
        } else if (id == R.id.set_feedback) {
            openActivity(FeedBackActivity.class);
            StatisticsAgent.reportPageView(SettingActivity.this,"page_feedback");
        } else if (id == R.id.set_about) {
            showAboutDialog();
            StatisticsAgent.reportPageView(SettingActivity.this,"page_about");
        } else if (id == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

        StatisticsAgent.reportPageView(SettingActivity.this,"page_my_setting");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissAboutDialog();
    }
}
