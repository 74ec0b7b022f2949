/*
 * Opens a theme preview from the zip path in the "theme_path" extra: onCreate shows a loading
 * progress dialog and asks CallPlugin for the preview style, with PreviewViewCallback receiving
 * the result.
 */
package com.mivinex.pingke.activity;

import android.content.Intent;
import android.os.Bundle;

import com.prirara.call.R;
import com.mivinex.pingke.common.util.DialogManager;
import com.mivinex.plugin.call.CallPlugin;

/**
 * 主题预览
 * 
 */

public class ThemePreviewActivity extends BaseActivity{
	private CallPlugin.PreviewCallback previewListener = new PreviewViewCallback(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// ThemeDetailActivity's ThemePreviewLauncher fills this extra with the styleDir zip path.
		String themePath = intent.getStringExtra("theme_path");
		DialogManager.getInstance().showProgress(this, getString(R.string.loading_theme), false);
		CallPlugin.getInstance(this).getPreviewStyle(themePath, null, previewListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
