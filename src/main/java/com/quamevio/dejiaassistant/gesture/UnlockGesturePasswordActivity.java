/*
 * Locks the app behind the saved gesture pattern. A correct pattern opens MainActivity, or just
 * finishes when the screen was started with a non-empty isFromBackground extra. Wrong patterns
 * count toward a five-try limit: the fifth miss clears the stored pattern and logs out, and 2
 * seconds later input is disabled for a 30-second countdown that resets the counter. backToHome is
 * set in onCreate and read both on success and in onBackPressed, so back after a background launch
 * goes to the home screen. The login link is a second way in, and it leads to MainActivity when it
 * returns result code 448.
 */
package com.quamevio.dejiaassistant.gesture;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.BaseActivity;
import com.quamevio.dejiaassistant.activity.LoginActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.LockPatternView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UnlockGesturePasswordActivity extends BaseActivity implements View.OnClickListener {

	private LockPatternView patternView;
	private TextView hintText;
	private TextView forgetText,loginLink;

	private Animation shakeAnimation;
	private int failCount = 0;
	private CountDownTimer retryTimer = null;

	private RoundedImageView avatarView;//头像

	private Handler handler = new Handler();
	/**
	 * Posted 2 seconds after misses one to four and cancelled whenever a new drawing starts or the
	 * pattern is cleared another way.
	 */
	private Runnable clearPatternTask = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_unlock);

		patternView = findViewById(R.id.gesturepwd_unlock_lockview);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) patternView
				.getLayoutParams();
		int width = NetworkUtil.getScreenWidth(this);
		// Integer division comes first, so a 1080 px wide screen gives a 756 px square.
		params.width = width / 10 * 7;
		params.height = width / 10 * 7;
		patternView.setLayoutParams(params);

		String m = getIntent().getStringExtra("isFromBackground");

		// Any non-empty value of the extra marks a launch from the background; the value itself is
		// not read further.
		if (!StringUtil.isEmpty(m)){
			backToHome = 1;
		}

		patternView.setOnPatternListener(patternListener);
		patternView.setTactileFeedbackEnabled(false);

		boolean openGestureRode = AppSettings.getInstance().isOpenGestureRoad();
		// With the path-display setting off, stealth mode is turned on for the view.
		patternView.setInStealthMode(!openGestureRode);

		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

		hintText = findViewById(R.id.gesturepwd_unlock_text);
		forgetText = findViewById(R.id.gesturepwd_unlock_forget);
		loginLink = findViewById(R.id.jump_loginAcy);

		forgetText.setOnClickListener(this);
		loginLink.setOnClickListener(this);

		avatarView = $(R.id.gesturepwd_unlock_face);
        // The built-in avatar drawable is shown while loading, when the URL is empty and when
        // loading fails; loaded images are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.shoushi_touxiang)
                .showImageOnFail(R.drawable.shoushi_touxiang)
                .showImageOnLoading(R.drawable.shoushi_touxiang)
                .build();
		ImageLoader.getInstance().displayImage(AppSettings.getInstance().getUserInfo().getAvatarUrl(), avatarView, options);
	}

	@Override
	protected void initView() {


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
				if (MyApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {
					patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

					// After a background launch no new screen is started and this one only
					// finishes; otherwise MainActivity is started first.
					if (backToHome!=1){

						Intent intent = new Intent(UnlockGesturePasswordActivity.this,
								MainActivity.class);
						UnlockGesturePasswordActivity.this.startActivity(intent);
					}
					UnlockGesturePasswordActivity.this.finish();
				} else {
					patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

					failCount++;
					// leftTimes runs 4, 3, 2, 1, 0 across five misses; the >= 0 check keeps
					// negative counts out of the hint.
					int leftTimes = 5 - failCount;
					if (leftTimes >= 0) {
						// Fifth miss: the stored pattern is wiped and the user logged out, after
						// which the hint still shows zero tries left.
						if (leftTimes == 0){
							MyApplication.getInstance().getLockPatternUtils().clearLockPattern();
							AppSettings.getInstance().setLoginState(true);

							ToastUtil.showLong(getApplicationContext(),"你已连续5次输错手势，请重新登陆");
							MyApplication.getInstance().logout(false);
						}
						hintText.setText("密码错误，还可以再输入"+leftTimes+"次");
						hintText.setTextColor(Color.RED);
						hintText.startAnimation(shakeAnimation);
					}

					// Removing a pending lockout before posting keeps at most one queued; misses
					// one to four only schedule the plain clear.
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

	/**
	 * 1 after a launch with a non-empty isFromBackground extra, else 0; only onCreate sets it.
	 */
	int backToHome=0;
	@Override
	public void onBackPressed() {
		if (backToHome == 1){
			// Starts the home screen as a new task instead of the default back behaviour.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			finish();
		}else {

			super.onBackPressed();
		}
	}

	Runnable lockoutTask = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
			patternView.setEnabled(false);
			// 30001 ms with 1-second ticks; the shown number is whole seconds left minus one, so
			// 30001 ms gives 29, and below 2000 ms the prompt returns in white.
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
					// Input comes back and the miss count resets only when the countdown ends.
					patternView.setEnabled(true);
					failCount = 0;
				}
			}.start();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.jump_loginAcy:

				Intent i = new Intent(this,LoginActivity.class);
				i.putExtra("formUnlockPage","  ");
				// Request code 745 is not checked on return; only the result code matters.
				startActivityForResult(i,745);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 448 alone leads on to MainActivity and closes this screen; any other code
		// leaves the lock in place.
		if (448 == resultCode){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a lockout still in its 2-second delay and any running countdown, so they do not
		// touch views after destruction.
		handler.removeCallbacks(lockoutTask);
		if (retryTimer != null) {
			retryTimer.cancel();
		}
	}

}
