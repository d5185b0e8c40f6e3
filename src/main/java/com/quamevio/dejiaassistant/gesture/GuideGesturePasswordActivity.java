package com.quamevio.dejiaassistant.gesture;

import android.content.Intent;
import android.view.View;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;

/**
 * Explains the gesture lock and offers to set one up. Shown after the first login (MainActivity,
 * which also clears the first-login flag) and from the gesture settings when no gesture exists.
 * "Create" opens CreateGesturePasswordActivity in its place; "Not now" or back just closes it.
 */
public class GuideGesturePasswordActivity extends ToolBarActivity implements View.OnClickListener {

	private View createButton;
	private View skipText;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_guide_gesture_password);
		createButton = $(R.id.btn_create_gesture);
		skipText = $(R.id.tv_skip);
		toolBarView.setTitles("返回", "Gesture password", null);
		bindBackClick();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void bindEvent() {
		createButton.setOnClickListener(this);
		skipText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_create_gesture:
				startActivity(new Intent(this, CreateGesturePasswordActivity.class));
				finish();
				break;
			case R.id.tv_skip:
				finish();
				break;
		}
	}
}
