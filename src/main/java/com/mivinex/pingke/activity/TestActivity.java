/*
 * Test screen that inflates activity_test and hands its button to a TestDownloadClickListener
 * built with this activity.
 */
package com.mivinex.pingke.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.prirara.call.R;

public class TestActivity extends Activity {

	private Button testButton = null;

	/**
	 * Never read or changed in this class.
	 */
	int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		testButton = (Button) findViewById(R.id.test_btn);
		testButton.setOnClickListener(new TestDownloadClickListener(TestActivity.this));
	}
}
