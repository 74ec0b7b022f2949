/*
 * Robolectric tests that start the app through AppStart, reach the settings screen by a click on
 * the tabs page, and check each entry by the Intent it starts, the dialog it shows, or the request
 * the stub server records. The two helpers chain: click clears AppStart's record of started
 * activities, performs the click and returns the one Intent that click started (or null), and
 * openSettings uses it on the tabs page, asserts the target, then launches that Intent as a live
 * activity. Each test calls AppStart.run first, so the tabs page and server exist before either
 * helper runs.
 */
package com.mivinex.pingke.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivinex.pingke.AppStart;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.prirara.call.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, from the home tab: its entries, the about dialog, and feedback sent to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    /**
     * Clearing the record before the click ties the returned Intent to this click; without it an
     * earlier start could be returned instead.
     */
    private static Intent click(Activity activity, int id) {
        AppStart.forgetStarted();
        activity.findViewById(id).performClick();
        return AppStart.nextStarted();
    }

    private static Activity openSettings() throws Exception {
        Intent settings = click(AppStart.tabs(), R.id.main_my_settings);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        return AppStart.launch(settings);
    }

    @Test
    public void entriesOpenTheirPagesAndAboutShowsTheVersion() throws Exception {
        AppStart.run();
        Activity settings = openSettings();
        assertNotNull(((ImageButton) settings.findViewById(R.id.back)).getDrawable());   // the title bar's back shows

        Intent web = click(settings, R.id.set_jptj);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The kind of web page is passed as an int extra: 2 here, while the charge page in
        // WebViewActivityTest expects 1.
        assertEquals(2, web.getIntExtra("type", -1));
        assertEquals("http://api.example/doc/wap/jpsoft.html", web.getStringExtra("url"));
        assertEquals(ShowNotificationActivity.class.getName(),
                click(settings, R.id.set_system).getComponent().getClassName());

        settings.findViewById(R.id.set_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.version_txt)).getText().toString());

        // audit_jpsoft said AUDIT "true": the recommended software entry is hidden
        PreferenceHelper.setSoftwareBtnStatus(settings, false);
        // The preference is checked on a freshly launched SettingActivity, not the one already
        // open, so the change is tested where a new screen reads it.
        assertEquals(View.GONE, AppStart.launch(new Intent(settings, SettingActivity.class))
                .findViewById(R.id.set_jptj).getVisibility());
    }

    @Test
    public void feedbackIsSentAndAnEmptyTextIsRefused() throws Exception {
        AppStart.run();
        String path = "/doc/service/up/addFeedback.json";
        // Counts the posts already recorded for this path, so the later asserts compare against
        // this baseline rather than against zero.
        int sent = AppStart.server().received(path).size();
        Activity feedback = AppStart.launch(click(openSettings(), R.id.set_feedback));
        EditText input = (EditText) feedback.findViewById(R.id.ed_feedback);

        feedback.findViewById(R.id.submitText).performClick();
        AppStart.settle(1000);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // An empty text sends nothing: the count stays at the baseline.
        assertEquals(sent, AppStart.server().received(path).size());

        input.setText("来电秀很好用");
        feedback.findViewById(R.id.submitText).performClick();
        AppStart.settle(2000);
        List<String> received = AppStart.server().received(path);
        assertEquals(sent + 1, received.size());
        // Index sent is the first post recorded after the baseline, which is the one this submit
        // made.
        assertTrue(received.get(sent).contains("来电秀很好用"));
        assertTrue(received.get(sent).contains("\"MID\":" + PreferenceHelper.getMid(feedback)));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A successful send also clears the input box.
        assertEquals("", input.getText().toString());

        // a send that throws (here: no member id) ends in the failure message, not in a progress left up
        PreferenceHelper.setMid(feedback, 0);
        input.setText("再试一次");
        feedback.findViewById(R.id.submitText).performClick();
        AppStart.settle(1000);
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the submit's progress, and it must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
