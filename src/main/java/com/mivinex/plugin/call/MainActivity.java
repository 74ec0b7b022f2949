/*
 * Demo screen that enables the phone-state receiver at runtime and initializes the plugin
 * singleton, which keeps this activity as its context only if this is the first getInstance call.
 * It then wires three buttons to the default, fixed-theme and lazy-mode style listeners.
 */
package com.mivinex.plugin.call;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.Window;

import com.mivinex.plugin.call.receiver.PhoneStateReceiver;

public class MainActivity extends Activity {
	String className = MainActivity.class.getName();

	Handler handler = new MainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before any content is set, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// DONT_KILL_APP keeps the app's process running while the component state changes.
		getApplicationContext().getPackageManager().setComponentEnabledSetting(
				new ComponentName(this, PhoneStateReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		CallPlugin.getInstance(this).initPlugin();

		findViewById(R.id.style_default).setOnClickListener(new DefaultStyleClickListener(this));

		findViewById(R.id.style_ios).setOnClickListener(new IosStyleClickListener(this));

		findViewById(R.id.style_win8).setOnClickListener(new DressClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
