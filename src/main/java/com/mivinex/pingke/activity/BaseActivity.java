/*
 * Common base for the app's activities. openActivity starts another activity by class through a
 * plain explicit intent that carries no extras.
 */
package com.mivinex.pingke.activity;

import android.app.Activity;
import android.content.Intent;

/**
 *@description:所有Activity的基类
 */
public class BaseActivity extends Activity {

	public void openActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

}
