/*
 * Feedback screen built on the title-bar base. onCreate fills the content frame with the feedback
 * layout, hides the image submit button, and shows a text submit control and the right divider. A
 * tap on submit with non-empty text starts a SubmitThread. That thread reads the input and the
 * stored mid, calls HttpManager.addFeedback off the main thread, and reports progress and outcome
 * to the shared handler as message codes.
 */
package com.mivinex.pingke.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.call.R;
import com.mivinex.pingke.common.log.Logger;
import com.mivinex.pingke.common.http.HttpManager;
import com.mivinex.pingke.common.util.PreferenceHelper;
import com.mivinex.pingke.statistics.StatisticsAgent;

/**
 *@description:反馈界面
 */

public class FeedBackActivity extends BaseTitleActivity implements View.OnClickListener {
	EditText feedbackInput;
	/**
	 * Created with the activity and shared by every SubmitThread; it receives code 2 before each
	 * request, then 1 or 0.
	 */
	Handler handler = new FeedBackHandler(this);
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submitText:
			String input =  feedbackInput.getText().toString();
			if (TextUtils.isEmpty(input)) {
				Toast.makeText(this, getString(R.string.user_hint_feedback),1500).show();
			} else {
				// Each tap with text starts a fresh thread, so repeated taps send repeated
				// requests.
				new SubmitThread().start();
			}
			// Reported on every submit tap, including taps with empty input that send nothing.
			StatisticsAgent.reportPageView(this, "click_feedback_submit");
			break;
		default:
			break;
		}
	}
	
	class SubmitThread extends Thread{
		@Override
		public void run() {
			// Message 2 is sent before the request. Result 0 sends 1; any other result and an
			// exception send 0.
			handler.sendEmptyMessage(2);
			// Re-reads the field instead of taking the text checked in onClick, so it sends
			// whatever the field holds when the thread runs.
			String content = feedbackInput.getText().toString();
			long mid = PreferenceHelper.getMid(FeedBackActivity.this);
			try {
				int result = HttpManager.getInstance().addFeedback(content, mid, FeedBackActivity.this);
				if (result == 0) {
					Logger.d("FeedBackActivity",
							getString(R.string.succeed_commit));
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(0);
			}
			super.run();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routed through BaseTitleActivity into its content frame; title, submitButton, backButton
		// and titleLineRight were already set by super.onCreate.
		setContentView(R.layout.activity_feedback);
		title.setTitleText(getString(R.string.suggestion_feedback));
		submitButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		titleLineRight.setVisibility(View.VISIBLE);
		TextView submitText = (TextView) findViewById(R.id.submitText);
		submitText.setVisibility(View.VISIBLE);
		submitText.setOnClickListener(this);
		feedbackInput = (EditText) this.findViewById(R.id.ed_feedback);
	}
}
