/*
 * Shows the guide layout, hooks a click listener on the use button and a page-change listener on
 * the scroll view, and sends message 3 to a handler holding this activity. Tapping the button
 * opens SetPhotoActivity with isFirst set to true and closes this screen.
 */
package com.mivinex.pingke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.mivinex.pingke.R;
import com.mivinex.pingke.appwidget.view.ScrollAdView;
import com.mivinex.pingke.common.util.FirstRunHelper;

public class GuideActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Package-private, so same-package helpers built with this activity can reach it; set to -1 on
     * the use-button tap.
     */
    int currentPage = 3;
    private ScrollAdView guideAdView = null;
    Button useButton = null;
    Handler handler = new GuideHandler(this);

    private void initialize()
    {
        initViews();
    }

    /**
     * 初始化参数
     */
    private void initViews()
    {
        useButton = (Button) findViewById(R.id.use_btn);
        useButton.setOnClickListener(this);
        handler.sendEmptyMessage(3);
        guideAdView = (ScrollAdView)findViewById(R.id.guide);
        guideAdView.setOnPageChangeListener(new GuidePageChangeListener(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    final void goToSetPhoto()
    {
        // finish() afterwards drops this activity, so Back from the photo screen does not return
        // here.
        FirstRunHelper.markGuideShown(this);
        Intent intent = new Intent();
        intent.putExtra("isFirst", true);
        openActivity(SetPhotoActivity.class, intent);
        finish();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.use_btn)
        {
            currentPage = -1;
            goToSetPhoto();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must precede initialize(); otherwise findViewById returns null and setOnClickListener
        // throws.
        setContentView(R.layout.activity_guaide_page);

        initialize();
    }
}
