/*
 * Screen base that puts each subclass layout inside a shared toolbar frame. The frame is installed
 * before BaseActivity.onCreate runs the init hooks, and every setContentView form swaps only the
 * content area, leaving the toolbar in place.
 */
package com.quamevio.dejiaassistant.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.view.ToolBarView;

public abstract class ToolBarActivity extends BaseActivity {
	protected FrameLayout contentFrame;
	protected LayoutInflater layoutInflater;

	public ToolBarView toolBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 替换整个Activity布局，设置为toolbar
		super.setContentView(R.layout.activity_toolbar_frame);
		contentFrame = findViewById(R.id.flContent);
		toolBarView = findViewById(R.id.mToolBar);
		toolBarView.setStyle(ToolBarView.ToolBarStyle.STANDARD_TITLE);
		// Called last so contentFrame and toolBarView already exist when a subclass's initView
		// calls setContentView.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		layoutInflater = LayoutInflater.from(this);
		View bindView = layoutInflater.inflate(layoutResID, null);
		// Removing first means a later call replaces the content instead of stacking views.
		contentFrame.removeAllViews();
		contentFrame.addView(bindView);
	}

	@Override
	public void setContentView(View view) {
		this.setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentFrame.removeAllViews();
		contentFrame.addView(view);
	}

	public void bindBackClick() {
		// Call after onCreate, since toolBarView is only set there; the left item then closes this
		// screen.
		toolBarView.setOnClickLeft(new ToolBarView.OnHeaderItemClickListener() {
			@Override
			public void onHeaderItemClick(View v) {
				finish();
			}
		});
	}
}
