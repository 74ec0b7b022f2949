/*
 * Wraps an activity's screen in a shared title-bar layout. onCreate installs base_title through
 * the superclass, then looks up the title, the back and submit buttons, the right divider and the
 * content frame. After that, the overridden setContentView methods put subclass views into that
 * frame instead of replacing the whole screen. Subclasses must call super.onCreate before their
 * own setContentView; until then the container is null and every call falls through to the
 * platform behavior.
 */
package com.mivinex.pingke.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirara.call.R;
import com.mivinex.pingke.appwidget.view.CustomTitle;

/**
 *@description:带有标题栏的BaseActivity
 */
public class BaseTitleActivity extends BaseActivity {
	protected CustomTitle title;
	protected ImageButton backButton,submitButton;
	protected ImageView titleLineRight;
	/**
	 * Receives all views passed to setContentView once onCreate has run; it stays null before
	 * that.
	 */
	private FrameLayout contentContainer;
	private RelativeLayout parentLayout;

	public void addView(View child, ViewGroup.LayoutParams params) {
		// Puts the child into the outer parent layout, beside the title bar rather than inside the
		// content frame; before onCreate it replaces the whole window content instead.
		if(parentLayout!=null)
			parentLayout.addView(child, params);
		else
			super.setContentView(child, params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass directly so base_title becomes the window content; the findViewById
		// lookups below depend on it.
		super.setContentView(R.layout.base_title);
		
		parentLayout = (RelativeLayout) findViewById(R.id.parent);
		submitButton = (ImageButton) findViewById(R.id.submit);
		backButton = (ImageButton) findViewById(R.id.back);
		title = (CustomTitle) findViewById(R.id.title);
		contentContainer = (FrameLayout)findViewById(R.id.content);
		titleLineRight = (ImageView) findViewById(R.id.title_line_right);
	}
	
	/**
	 * 这里很重要 需要重写这些方法，保证其他view会被添加到内容区域
	 */
	@Override
	public void setContentView(int layoutResID) {
		if(contentContainer!=null){
			// Inflated with a null parent, so the root layout params in the XML are dropped and
			// the view gets FrameLayout defaults when added.
			View view = getLayoutInflater().inflate(layoutResID, null);
			contentContainer.addView(view);
		}else
			super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		if(contentContainer!=null){
			contentContainer.addView(view);
		}else
			super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if(contentContainer!=null){
			contentContainer.addView(view, params);
		}else
			super.setContentView(view, params);
	}

}
