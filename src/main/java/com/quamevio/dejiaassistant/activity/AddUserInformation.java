/*
 * Collects a nickname, a login password and a payment password, each password typed twice, and
 * checks them in a fixed order before sending them with values passed in by the launching screen.
 * Each eye icon flips one flag, and updatePasswordVisibility then reapplies the input types of
 * both password fields; initData calls it once so both start masked. A progress dialog is shown
 * before the request and dismissed in onSuccess, onFailure and onStop. Only a successful reply to
 * request 10 returns RESULT_OK and closes the screen; a failed reply shows the server message.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

public class AddUserInformation extends ToolBarActivity implements
		View.OnClickListener {
	private EditText etNickname;
	private EditText etLoginPwd;
	private EditText etConfirmLoginPwd;
	private EditText etConfirmPayPwd;
	private EditText etPayPwd;
	private Button btnFinish;
	private ImageView ivEyeLoginPwd;
	private ImageView ivEyePayPwd;
	/**
	 * Both flags start false, so the first updatePasswordVisibility call in initData masks both
	 * fields.
	 */
	private boolean loginPwdVisible = false;
	private boolean payPwdVisible = false;
	private String nickname;
	private String loginPwd;
	private String confirmLoginPwd;
	private String payPwd;
	private String confirmPayPwd;
	private String phoneCode;
	private String orderNo;
	private String mspId;

	@Override
	protected void initView() {
		setContentView(R.layout.add_user_infos_activity);
		toolBarView.setTitleText("返回", "完善账号信息", null);
		bindBackClick();
		ivEyeLoginPwd = findViewById(R.id.iv_yanjing);
		ivEyePayPwd = findViewById(R.id.iv_yanjing2);
		etNickname = findViewById(R.id.et_user_nickname);
		etLoginPwd = findViewById(R.id.et_reset_loginpwd);
		etConfirmLoginPwd = findViewById(R.id.et_confirm_loginpwd);
		etPayPwd = findViewById(R.id.et_set_paypwd);
		etConfirmPayPwd = findViewById(R.id.et_confirm_paypwd);
		btnFinish = findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		updatePasswordVisibility();
	}

	@Override
	protected void bindEvent() {
		ivEyeLoginPwd.setOnClickListener(this);
		ivEyePayPwd.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_yanjing:
			// Flips the login flag; the payment flag is untouched but gets reapplied as well.
			loginPwdVisible = loginPwdVisible ? false : true;
			updatePasswordVisibility();
			break;
		case R.id.iv_yanjing2:
			payPwdVisible = payPwdVisible ? false : true;
			updatePasswordVisibility();
			break;

		case R.id.btn_finish:
			// Every value is trimmed, so input of only spaces counts as empty and outer spaces are
			// never sent.
			nickname = etNickname.getText().toString().trim();
			loginPwd = etLoginPwd.getText().toString().trim();
			confirmLoginPwd = etConfirmLoginPwd.getText().toString().trim();
			payPwd = etPayPwd.getText().toString().trim();
			confirmPayPwd = etConfirmPayPwd.getText().toString().trim();
			// The checks stop at the first failure, so only one toast appears; e.g. "abc" typed
			// twice passes the match check but fails the six-character check.
			if (TextUtils.isEmpty(nickname)) {
				ToastUtil.showLong(getApplicationContext(), "昵称不能为空!");
				return;
			} else if (TextUtils.isEmpty(loginPwd)
					&& TextUtils.isEmpty(confirmLoginPwd)) {
				ToastUtil.showLong(getApplicationContext(), "密码不能为空!");
				return;
			} else if (TextUtils.isEmpty(loginPwd)
					|| !loginPwd.equals(confirmLoginPwd)) {
				ToastUtil.showLong(getApplicationContext(), "两次输入的密码不一致!");
				return;
			} else if (loginPwd.length() < 6 || confirmLoginPwd.length() < 6) {
				ToastUtil.showLong(getApplicationContext(), "密码不能小于6位！");
				return;
			} else if (TextUtils.isEmpty(payPwd)
					&& TextUtils.isEmpty(confirmPayPwd)) {
				ToastUtil.showLong(getApplicationContext(), "支付密码不为空!");
				return;
			} else if (TextUtils.isEmpty(payPwd)
					|| !payPwd.equals(confirmPayPwd)) {
				ToastUtil.showLong(getApplicationContext(), "两次输入的支付密码不一致!");
				return;
			} else if (payPwd.length() < 6 || confirmPayPwd.length() < 6) {
				ToastUtil.showLong(getApplicationContext(), "支付密码不能小于6位！");
				return;
			} else {
				// 是否有网络连接
				if (!NetworkUtil.isNetworkAvailable()) {
					ToastUtil.showShort(this, R.string.network_unavailable);
					return;
				} else {
					// 获取上一个页面传递过来的数据
					Intent intent = getIntent();
					// Extras are read from the launching intent at submit time; an absent extra is
					// passed on as null.
					String code = intent.getStringExtra("check_code");
					String sid = intent.getStringExtra("sessionid");
					phoneCode = intent.getStringExtra("phoneCode");
					orderNo = intent.getStringExtra("no");
					mspId = intent.getStringExtra("msp_id");
					showProgressDialog("请稍候...");
					// The confirm values are sent, and after the checks above they equal the first
					// entries.
					ApiManager
							.getInstance()
							.getMemberApi()
							.completeRegistrationInfo(this, orderNo, code, sid, phoneCode, nickname,
									confirmLoginPwd, confirmPayPwd, mspId);
				}
			}
		}
	}

	@Override
	public void onSuccess(int method, String ret, Object obj) {
		super.onSuccess(method, ret, obj);
		dismissProgressDialog();
		// Only request 10 is handled; other request codes only dismiss the dialog.
		switch (method) {
		case 10:
			BaseEntity entity = (BaseEntity) obj;
			if (entity.isSuccess()) {
				// RESULT_OK with no data tells the caller that the registration details were
				// accepted.
				setResult(RESULT_OK, null);
				finish();
			} else {
				dismissProgressDialog();
				ToastUtil.showShort(this, entity.msg);
			}
			break;

		}

	}

	@Override
	public void onFailure(int method, String errMsg) {
		super.onFailure(method, errMsg);
		dismissProgressDialog();
		// The received errMsg is not shown; every failure gets the same generic toast.
		ToastUtil.showLong(this, "网络错误");
	}

	/**
	 * Applies both visibility flags. The login field uses text types: text with a
	 * visible-password variation, or text with a password variation. The payment field uses
	 * number types: plain number, or number with a password variation.
	 */
	private void updatePasswordVisibility() {
		if (loginPwdVisible) {
			ivEyeLoginPwd.setImageResource(R.drawable.icon_yanjing2);
			etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// Puts the cursor after the last character again once the input type has changed.
			etLoginPwd.setSelection(etLoginPwd.getText().toString().length());
		} else {
			ivEyeLoginPwd.setImageResource(R.drawable.icon_yanjing);
			etLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			etLoginPwd.setSelection(etLoginPwd.getText().toString().length());
		}
		if (payPwdVisible) {
			ivEyePayPwd.setImageResource(R.drawable.icon_yanjing2);
			// The payment field stays in the number class in both states, so it keeps a numeric
			// keyboard.
			etPayPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
			etPayPwd.setSelection(etPayPwd.getText().toString().length());
		} else {
			ivEyePayPwd.setImageResource(R.drawable.icon_yanjing);
			etPayPwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			etPayPwd.setSelection(etPayPwd.getText().toString().length());
		}

	}

}
