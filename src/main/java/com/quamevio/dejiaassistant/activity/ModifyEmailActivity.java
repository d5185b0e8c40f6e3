/*
 * Binds a new email address after a verification-code exchange, reusing an earlier session id and
 * check code taken from the intent. The get-code button starts a request; a successful 121
 * response unlocks the code field, starts a 120-second countdown and requests the code, and a code
 * 8 response may auto-fill it. Submit sends a verification check; a code 9 response must carry
 * both a check code and a session id before the bind call runs, and a successful code 55 response
 * stores the email and closes the screen. The progress dialog stays up across chained calls and is
 * dismissed only when a chain ends.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ModifyEmailActivity extends BaseActivity implements
		TextWatcher,
		View.OnClickListener {
	private EditTextWithDel inputEmailtext;
	private EditTextWithDel inputCheckCodetext;
	private String email;
	private String checkCode;
	private Button submitText; 
	private TextView getCodeText;
	private String oldSessionId;
	private String oldCheckCode;
	/**
	 * Passed unchanged to both the verification-code request and the verification check.
	 */
	private String verifyType;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bind_email);
		inputEmailtext = $(R.id.et_email);
		inputCheckCodetext = $(R.id.et_checkcode);
		getCodeText = $(R.id.tv_get_checkcode);
		submitText = $(R.id.btn_submit);
	}

	@Override
	protected void initData() {
		verifyType=getIntent().getStringExtra("key_type");
		submitText.setEnabled(false);
		getCodeText.setEnabled(false);
		inputCheckCodetext.setEnabled(false);
		Intent intent = getIntent();
		oldSessionId = intent.getStringExtra("old_sessionid");
		oldCheckCode = intent.getStringExtra("old_check_code");
		// Timer ticks run on a background thread; messages to this handler move the label updates
		// onto the thread that created it.
		countdownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// After 120 the first tick shows 119S; the tick that drops the counter to -1
					// restores the label, re-enables the button and stops the timer.
					if (countdownSeconds < 0) {
						getCodeText.setText("获取验证码");
						getCodeText.setEnabled(true);
						stopCountdown();
					} else
						getCodeText.setText(countdownSeconds + "S重新获取");
					break;
				}
			}

		};
	}

	@Override
	protected void bindEvent() {
		inputEmailtext.addTextChangedListener(this);
		inputCheckCodetext.addTextChangedListener(this);
		getCodeText.setOnClickListener(this);
		submitText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// The submit button is enabled only when both fields are non-empty, so only the email
			// format and connectivity are checked here.
			if (!NetworkUtil.isEmail(email)) {
				ToastUtil.showShort(ModifyEmailActivity.this, "邮箱格式不对");
			} else if (!NetworkUtil.isNetworkAvailable()) {
				ToastUtil.showShort(ModifyEmailActivity.this,
						R.string.network_unavailable);
			} else {
				showProgressDialog(getString(R.string.waitting), false);
				ApiManager.getInstance()
						.getMemberApi()
						.checkVerificationCode(this, "0", email, verifyType, checkCode);
			}
			break;
		case R.id.tv_get_checkcode:
			if (NetworkUtil.isNetworkAvailable()) {
				showProgressDialog(getString(R.string.waitting));
				ApiManager.getInstance().getMemberApi()
						.checkEmailBind(this, email);
			} else
				ToastUtil.showShort(ModifyEmailActivity.this,
						R.string.network_unavailable);
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both fields share this watcher, so each edit re-reads both values instead of relying on
		// the edited text.
		email = inputEmailtext.getText().toString();
		checkCode = inputCheckCodetext.getText().toString();
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(checkCode)) {
			submitText.setEnabled(false);
		} else {
			submitText.setEnabled(true);
		}
		// Get-code stays disabled while a countdown runs; once it ends the counter sits at -1,
		// which passes this check.
		getCodeText.setEnabled(NetworkUtil.isEmail(email)
				&& countdownSeconds <= 0);
	}

	@Override
	public void onSuccess(int requestCode, String codeText, Object result) {
		super.onSuccess(requestCode, codeText, result);
		if (requestCode == 121) {
			BaseEntity baseInfo = (BaseEntity) result;
			// On success the dialog is left open because a further request follows immediately.
			if (baseInfo.isSuccess()) {
				inputCheckCodetext.setEnabled(true);
				startCountdown();
				ApiManager
						.getInstance()
						.getMemberApi()
						.getVerificationCode(
								this,
								AppSettings.getInstance().getUserInfo()
										.getUserId(), "0", email, verifyType,
								pendingToken, "");
			} else {
				dismissProgressDialog();
				ToastUtil.showShort(ModifyEmailActivity.this,
						baseInfo.msg);
			}
		} else if (requestCode==8) {
			// Ends the get-code chain, so the dialog is dismissed whatever the outcome.
			dismissProgressDialog();
			MapEntity entity=(MapEntity) result;
			if (entity.isSuccess()) {
				ToastUtil.showShort(this, "获取成功，请输入邮箱中的验证码");
				if (entity.items!=null) {
					if (entity.items!=null&&entity.items.size()>0) {
						// When the response carries a key_value entry, it is written into the code
						// field, which also re-runs afterTextChanged.
						String checkCode=entity.items.get(0).get("key_value");
						inputCheckCodetext.setText(checkCode);
					}
				}
			}else {
				ToastUtil.showShort(this, entity.msg);
			}
		}else if (requestCode == 9) {
			String sessionId=null;
			String checkCode=null;
			MapEntity entity=(MapEntity) result;
			// Both values must come from the first result map; a missing map or key leaves them
			// null and the chain stops with a code error toast.
			if (entity.isSuccess()&&entity.items!=null&&!entity.items.isEmpty()) {
				Map<String, String>map=entity.items.get(0);
				if (map!=null) {
					checkCode=map.get("check_code");
					sessionId= map.get("sessionid");
				}
			}
			if (StringUtil.isNotEmpty(checkCode)&&StringUtil.isNotEmpty(sessionId)) {
				// Sends the earlier check code and session id from the intent together with the
				// new pair, so both verifications go into one bind call.
				ApiManager.getInstance().getMemberRecordApi().bindEmail(this,oldCheckCode,oldSessionId, checkCode, sessionId, email);
			}else {
				dismissProgressDialog();
				ToastUtil.showShort(this, R.string.check_code_error);
			}
		} else if (requestCode == 55) {
			dismissProgressDialog();
			BaseEntity baseEntity = (BaseEntity) result;
			if (baseEntity.isSuccess()) {
				ModifyEmailActivity.this.finish();
				ToastUtil.showShort(ModifyEmailActivity.this, "绑定成功");
				// The locally cached user info gets the new email only after the server reports
				// success.
				AppSettings.getInstance().getUserInfo().setEmail(email);
			} else {
				ToastUtil.showShort(ModifyEmailActivity.this,
						baseEntity.msg);
			}
		}
	}

	@Override
	public void onFailure(int requestCode, String msg) {
		super.onFailure(requestCode, msg);
		dismissProgressDialog();
		// Code 8 failures get a code-fetch message; every other failed request reports a bind
		// failure.
		if (requestCode==8) {
			ToastUtil.showShort(ModifyEmailActivity.this,"获取验证码失败");
		}else {
			ToastUtil.showShort(ModifyEmailActivity.this,"绑定失败");
		}
	}

	int countdownSeconds;
	Timer countdownTimer;
	Handler countdownHandler;
	String pendingToken;

	private void startCountdown() {
		// Disabled at once so the button cannot be tapped again before the first tick updates the
		// label.
		getCodeText.setEnabled(false);
		// Cancels any earlier timer so two timers never decrement the shared counter.
		stopCountdown();
		countdownSeconds = 120;
		countdownTimer = new Timer();
		// A zero delay makes the first tick fire at once, so the label changes immediately.
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				countdownSeconds--;
				countdownHandler
						.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	private void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			// purge drops the cancelled tasks from the timer queue; the field is nulled so a later
			// stop call does nothing.
			countdownTimer.purge();
			countdownTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopCountdown();
		if (countdownHandler != null) {
			// Removes pending tick messages so none reach the views after the activity is
			// destroyed.
			countdownHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
