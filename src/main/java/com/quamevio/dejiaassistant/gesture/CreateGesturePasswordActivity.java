package com.quamevio.dejiaassistant.gesture;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a new gesture password. The pattern is drawn once, then again to confirm; it must join at
 * least four dots. The confirmed pattern is saved, the gesture lock is switched on and the screen
 * finishes with RESULT_OK. A pattern that does not match the first one starts over.
 */
public class CreateGesturePasswordActivity extends ToolBarActivity {

	/** 手势最少连接的点数 */
	private static final int MIN_CELLS = 4;

	private LockPatternView patternView;
	private TextView hintText;
	private Animation shakeAnimation;

	/** 第一次画的手势，null 表示还没画 */
	private List<LockPatternView.Cell> firstPattern;

	private Runnable clearPatternTask = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_create_gesture_password);

		patternView = $(R.id.gesturepwd_create_lockview);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) patternView
				.getLayoutParams();
		int width = NetworkUtil.getScreenWidth(this);
		// The same square pad as the unlock screens: 70% of the screen width.
		params.width = width / 10 * 7;
		params.height = width / 10 * 7;
		patternView.setLayoutParams(params);
		patternView.setTactileFeedbackEnabled(false);

		hintText = $(R.id.gesturepwd_create_text);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

		toolBarView.setTitles("返回", "Set gesture password", null);
		bindBackClick();
	}

	@Override
	protected void initData() {
		showHint("Draw a gesture pattern");
	}

	@Override
	protected void bindEvent() {
		patternView.setOnPatternListener(patternListener);
	}

	protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			patternView.removeCallbacks(clearPatternTask);
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern.size() < MIN_CELLS) {
				showError("Join at least " + MIN_CELLS + " dots, please try again");
			} else if (firstPattern == null) {
				firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
				patternView.clearPattern();
				showHint("Draw the pattern again to confirm");
			} else if (firstPattern.equals(pattern)) {
				MyApplication.getInstance().getLockPatternUtils().saveLockPattern(pattern);
				AppSettings.getInstance().setOpenGesturePwd(true);
				ToastUtil.showShort(getApplicationContext(), "Gesture password saved");
				setResult(RESULT_OK);
				finish();
			} else {
				firstPattern = null;
				showError("The patterns did not match, draw a new one");
			}
		}

		@Override
		public void onPatternCleared() {
			patternView.removeCallbacks(clearPatternTask);
		}

		@Override
		public void onPatternProgress(List<LockPatternView.Cell> pattern) {}
	};

	private void showHint(String text) {
		hintText.setText(text);
		hintText.setTextColor(Color.WHITE);
	}

	/** The wrong pattern stays red for 2 s, as on the unlock screens. */
	private void showError(String text) {
		patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		hintText.setText(text);
		hintText.setTextColor(Color.RED);
		hintText.startAnimation(shakeAnimation);
		patternView.postDelayed(clearPatternTask, 2000);
	}
}
