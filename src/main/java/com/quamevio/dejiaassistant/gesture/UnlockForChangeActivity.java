/*
 * Asks the user to redraw their current unlock pattern before they may change it. A correct
 * pattern opens CreateGesturePasswordActivity and closes this screen, while wrong ones count
 * toward a five-try limit. On the fifth miss the stored pattern is cleared and the app logs out; 2
 * seconds later the pattern view is disabled for a 30-second countdown, whose end resets the
 * counter. failCount, retryTimer and the two delayed tasks are shared by the pattern listener, the
 * lockout task and onDestroy.
 */
package com.quamevio.dejiaassistant.gesture;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.LockPatternView;

import java.util.List;

public class UnlockForChangeActivity extends ToolBarActivity implements View.OnClickListener{

	private LockPatternView patternView;
	private TextView hintText;
	private TextView loginLink;

	private Animation shakeAnimation;
	/**
	 * Misses since the last lockout ended; only the countdown's onFinish resets it, so it stays at
	 * 5 for the whole lockout.
	 */
	private int failCount = 0;
	/**
	 * Stays null until a lockout starts, which is why onDestroy checks it before cancelling.
	 */
	private CountDownTimer retryTimer = null;

	private Handler handler = new Handler();
	/**
	 * Posted 2 seconds after misses one to four, so the wrong pattern stays visible briefly before
	 * it is wiped.
	 */
	private Runnable clearPatternTask = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_unlock_for_change);

		patternView = findViewById(R.id.gesturepwd_unlock_lockview);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) patternView
				.getLayoutParams();

		int width = NetworkUtil.getScreenWidth(this);
		// Integer division happens first, so the square view is seven tenths of the width rounded
		// down to a tenth: 1080 px gives 108 * 7 = 756 px.
		params.width = width / 10 * 7;
		params.height = width / 10 * 7;
		patternView.setLayoutParams(params);

		patternView.setOnPatternListener(patternListener);
		patternView.setTactileFeedbackEnabled(false);

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

		hintText = findViewById(R.id.gesturepwd_unlock_text);
		loginLink = findViewById(R.id.jump_loginAcy);
		loginLink.setOnClickListener(this);


		toolBarView.setTexts("返回","修改手势密码",null);
		bindBackClick();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void bindEvent() {

	}

	protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// 删除UnlockActivity的消除任务
			patternView.removeCallbacks(clearPatternTask);
			resetPattern();
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {

			if (pattern != null) {

				// A correct pattern goes straight to creating a new one, and finish() keeps back
				// from that screen from returning here.
				if (MyApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
					patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

					Intent intent = new Intent(UnlockForChangeActivity.this,
							CreateGesturePasswordActivity.class);
					UnlockForChangeActivity.this.startActivity(intent);
					UnlockForChangeActivity.this.finish();
				} else {
					patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					failCount++;
					// leftTimes runs 4, 3, 2, 1, 0 over the first five misses; the >= 0 guard
					// keeps a negative count out of the hint if another miss arrives once
					// failCount is past 5.
					int leftTimes = 5 - failCount;
					if (leftTimes >= 0) {
						if (leftTimes == 0){
							// On the fifth miss the saved pattern is wiped and the user is logged
							// out; the hint below still runs and shows zero tries left.
							MyApplication.getInstance().getLockPatternUtils().clearLockPattern();
							AppSettings.getInstance().setLoginState(true);

							ToastUtil.showLong(getApplicationContext(),"你已连续5次输错手势，请重新登陆");
							MyApplication.getInstance().logout(false);

						}
						hintText.setText("密码错误，还可以再输入"+leftTimes+"次");
						hintText.setTextColor(Color.RED);
						hintText.startAnimation(shakeAnimation);
					}

					// The fifth miss schedules the lockout instead of the plain clear, and
					// removing any pending lockout first keeps only one queued.
					if (failCount >= 5) {
						handler.removeCallbacks(lockoutTask);
						handler.postDelayed(lockoutTask, 2000);
					} else {
						patternView.postDelayed(clearPatternTask, 2000);
					}
				}
			}
		}

		@Override
		public void onPatternCleared() {
			// 删除UnlockActivity的消除任务
			patternView.removeCallbacks(clearPatternTask);
		}

		@Override
		public void onPatternProgress(List<LockPatternView.Cell> pattern) {}

		private void resetPattern() {}
	};

	Runnable lockoutTask = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
			patternView.setEnabled(false);
			// Runs 30001 ms with 1-second ticks; each tick shows whole seconds minus one, so 30001
			// ms left gives 30 - 1 = 29, and under 2000 ms the value is 0 and the normal prompt
			// returns in white.
			retryTimer = new CountDownTimer(30001, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						hintText.setText(secondsRemaining + " 秒后重试");
					} else {
						hintText.setText("请输入手势密码");
						hintText.setTextColor(Color.WHITE);
					}
				}

				@Override
				public void onFinish() {
					// Only here is input re-enabled and the miss counter reset, which ends the
					// lockout.
					patternView.setEnabled(true);
					failCount = 0;
				}
			}.start();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a lockout still in its 2-second delay and stops a running countdown, so neither
		// touches the views after the activity is gone.
		handler.removeCallbacks(lockoutTask);
		if (retryTimer != null) {
			retryTimer.cancel();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()){
			case R.id.jump_loginAcy:
				// Request code 746 is not checked on return, because onActivityResult acts on the
				// result code alone.
				startActivityForResult(new Intent(this, LoginTypeSelectActivity.class).putExtra("formUnlockPage2","  "),746);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		Log.i("xxxx","onActivityResult222");

		// Only result code 448 is handled, and it opens pattern creation and closes this screen,
		// as a correct pattern does; any other code leaves the screen as it is.
		switch (resultCode){
			case 448:
				Intent intent = new Intent(this, CreateGesturePasswordActivity.class);
				startActivity(intent);
				finish();
				break;
		}

	}

}
