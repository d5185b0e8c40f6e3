/*
 * Collects an account, an SMS code and, for some actions, a password, then links or creates a shop
 * through the mall API. The constructor's mode sets the user and shop types sent with requests,
 * and whether the phone keypad and area code are shown. action decides which fields show, which
 * ones must be filled before commit enables, and which request commit sends. Getting a code starts
 * a 120-second countdown on the code button, and onDestroy cancels it. When either shop request
 * succeeds, it opens BindInfoActivity with the returned shop id, name and user number, then
 * finishes the host activity.
 */
package com.quamevio.dejiaassistant.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.BindInfoActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.PasswordEncoder;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.SoftInputHelper;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;

import java.util.Map;

@SuppressLint("ValidFragment")
public class PhoneBindFragment extends BaseFragment implements View.OnClickListener {
	private int mode;
	private String action;
	private TextView getCodeButton;
	private TextView commitButton;

	/**
	 * Set from mode in initData: "0" for mode 1, "1" for mode 0. userType goes with the code
	 * request, and shopType with both shop requests.
	 */
	private String userType;
	private String shopType;

	private TextView areaCodeView;
	private EditTextWithDel accountInput;
	private EditTextWithDel codeInput;
	private EditTextWithDel passwordInput;
	private EditTextWithDel confirmPasswordInput;
	private String password;
	private View firstDivider, secondDivider;
	/**
	 * Only one countdown runs at a time, because a new successful code request cancels the old
	 * timer before starting another.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * mode and action are set only here. action is compared with equals in initData, initViews and
	 * onClick, so it must not be null. A mode other than 0 or 1 leaves userType and shopType null.
	 */
	public PhoneBindFragment(int mode, String action) {
		super();
		this.mode = mode;
		this.action = action;
	}

	/** 帐号是否有效 */
	private boolean accountValid = false;
	/** 验证码是否有效 */
	private boolean codeValid = false;
	/** 密码是否有效 */
	private boolean passwordValid = false;
	/** 确认密码是否有效 */
	private boolean confirmValid = false;

	@Override
	protected View createView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_phone, null);
		accountInput = findView(view, R.id.et_username);
		codeInput = findView(view, R.id.et_code);
		getCodeButton = findView(view, R.id.tv_getCode);
		getCodeButton.setText("获取验证码");
		getCodeButton.setEnabled(true);
		passwordInput = findView(view, R.id.et_password);
		confirmPasswordInput = findView(view, R.id.et_affirm_password);
		commitButton = findView(view, R.id.tv_commit);
		firstDivider = findView(view, R.id.view1);
		secondDivider = findView(view, R.id.view2);
		areaCodeView = findView(view, R.id.tv86);
		return view;
	}

	@Override
	protected void initData() {
		// Mode 1 hides the area code and keeps the default input type. Mode 0 switches to the
		// phone keypad and shows the area code.
		if (mode == 1) {
			areaCodeView.setVisibility(View.GONE);
			userType = "0";
			shopType = "0";
		} else if (mode == 0) {
			accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
			areaCodeView.setVisibility(View.VISIBLE);
			userType = "1";
			shopType = "1";
		}

		// connectMall hides both password fields and their dividers, so only the account and code
		// are typed in.
		if (action.equals("connectMall")) {
			passwordInput.setVisibility(View.GONE);
			confirmPasswordInput.setVisibility(View.GONE);
			firstDivider.setVisibility(View.GONE);
			secondDivider.setVisibility(View.GONE);
		} else if (action.equals("creatMall")) {
			// creatMall and bindMall both show the password fields, but only creatMall's watchers
			// require them to be filled.
			passwordInput.setVisibility(View.VISIBLE);
			confirmPasswordInput.setVisibility(View.VISIBLE);
			firstDivider.setVisibility(View.VISIBLE);
			secondDivider.setVisibility(View.VISIBLE);
		} else if (action.equals("bindMall")) {
			passwordInput.setVisibility(View.VISIBLE);
			confirmPasswordInput.setVisibility(View.VISIBLE);
			firstDivider.setVisibility(View.VISIBLE);
			secondDivider.setVisibility(View.VISIBLE);
		}

		// Starts disabled. The text watchers in initViews are the only code here that turns it on.
		commitButton.setEnabled(false);
		SoftInputHelper.showSoftInputDelayed(accountInput, getActivity());

	}

	@Override
	protected void initViews() {
		getCodeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		// For connectMall and bindMall only account and code gate the button. Each watcher updates
		// its own flag and then rechecks both.
		if (action.equals("connectMall") || action.equals("bindMall")) {
			accountInput.addTextChangedListener(new SimpleTextWatcher() {

				@Override
				public void onTextChange(CharSequence s, int start, int before, int count) {
					String phone = s.toString();
					// Any non-empty text counts as valid; the account's format is not checked.
					accountValid = !StringUtil.isEmpty(phone);
					commitButton.setEnabled(accountValid && codeValid);
				}
			});
			codeInput.addTextChangedListener(new SimpleTextWatcher() {

				@Override
				public void onTextChange(CharSequence s, int start, int before, int count) {
					String code = s.toString();
					codeValid = !StringUtil.isEmpty(code);
					commitButton.setEnabled(accountValid && codeValid);
				}
			});
		} else if (action.equals("creatMall")) {
			// creatMall needs all four flags. Each watcher recomputes the whole condition, so
			// clearing any one field disables commit again.
			accountInput.addTextChangedListener(new SimpleTextWatcher() {

				@Override
				public void onTextChange(CharSequence s, int start, int before, int count) {
					String strAccount = s.toString();
					if (!StringUtil.isEmpty(strAccount)) {
						accountValid = true;
					} else {
						accountValid = false;
					}
					if (accountValid && codeValid && passwordValid && confirmValid) {
						commitButton.setEnabled(true);
					} else {
						commitButton.setEnabled(false);
					}
				}
			});
			codeInput.addTextChangedListener(new SimpleTextWatcher() {

				@Override
				public void onTextChange(CharSequence s, int start, int before, int count) {
					String strCode = s.toString();
					if (!StringUtil.isEmpty(strCode)) {
						codeValid = true;
					} else {
						codeValid = false;
					}
					if (accountValid && codeValid && passwordValid && confirmValid) {
						commitButton.setEnabled(true);
					} else {
						commitButton.setEnabled(false);
					}
				}
			});
			passwordInput.addTextChangedListener(new SimpleTextWatcher() {

				@Override
				public void onTextChange(CharSequence s, int start, int before, int count) {
					String strPwd = s.toString();
					// At least six characters are required, so "12345" keeps the button off and
					// "123456" allows it.
					if (!StringUtil.isEmpty(strPwd) && s.length() >= 6) {
						passwordValid = true;
					} else {
						passwordValid = false;
					}
					if (accountValid && codeValid && passwordValid && confirmValid) {
						commitButton.setEnabled(true);
					} else {
						commitButton.setEnabled(false);
					}
				}
			});
			confirmPasswordInput.addTextChangedListener(new SimpleTextWatcher() {

				@Override
				public void onTextChange(CharSequence s, int start, int before, int count) {
					String strCurPwd = s.toString();
					// Here the confirm field only needs six characters. Whether it equals the
					// password is checked on commit.
					if (!StringUtil.isEmpty(strCurPwd) && s.length() >= 6) {
						confirmValid = true;
					} else {
						confirmValid = false;
					}
					if (accountValid && codeValid && passwordValid && confirmValid) {
						commitButton.setEnabled(true);
					} else {
						commitButton.setEnabled(false);
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks that would otherwise update the button after the fragment
		// is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {

		case R.id.tv_getCode:
			// Loading is shown before the empty-account check, so that branch has to dismiss it
			// before returning.
			showLoading("请稍候...");
			String account = accountInput.getText().toString().trim();
			if (StringUtil.isEmpty(account)) {
				dismissLoading();
				ToastUtil.showShort(getActivity(), "请输入正确的账号");
				getCodeButton.setEnabled(true);
				getCodeButton.setText("获取验证码");
				return;
			}

			// Sends the account id, userType, the typed account, "6" and two nulls. The countdown
			// starts only on a success reply.
			ApiManager.getInstance().getMemberApi().getVerificationCode(new RequestCallback() {

				@Override
				public void onSuccess(int msgId, String message, Object resultObj) {
					dismissLoading();

					MapEntity entity = (MapEntity) resultObj;
					if (entity.isSuccess()) {
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer = null;
						}
						// Runs for 120 seconds, ticking every second. With 95,000 ms left the
						// button reads "95s" and stays disabled. onFinish restores the label and
						// enables the button.
						countDownTimer = new CountDownTimer(120 * 1000, 1000) {

							public void onTick(long millisUntilFinished) {
								getCodeButton.setEnabled(false);
								getCodeButton.setText(String.format("%ds", millisUntilFinished / 1000));
							}

							public void onFinish() {
								getCodeButton.setEnabled(true);
								getCodeButton.setText("获取验证码");
							}
						};
						countDownTimer.start();
					} else {
						ToastUtil.showShort(getActivity(), entity.msg);
						getCodeButton.setEnabled(true);
						getCodeButton.setText("获取验证码");

					}
				}

				@Override
				public void onFailure(int msgId, String message) {
					// No countdown is started on failure; only the label is reset.
					dismissLoading();
					getCodeButton.setText("获取验证码");

				}

			}, AppSettings.getInstance().getUserInfo().getAccountId(), userType, account, "6",
					null, null);

			break;
		case R.id.tv_commit:
			showLoading("请稍候...");
			// The token and the shop id are read from the saved user info at click time. The shop
			// id comes from the ecommerce value.
			String token = AppSettings.getInstance().getUserInfo().getToken();
			String shopId = AppSettings.getInstance().getUserInfo().getEcommerce();
			password = passwordInput.getText().toString().trim();
			String confirmPwd = confirmPasswordInput.getText().toString().trim();
			// connectMall and bindMall share relevanceShop. The password argument is encoded from
			// the password field even when that field is hidden.
			if (action.equals("connectMall") || action.equals("bindMall")) {
				ApiManager.getInstance().getMallApi().relevanceShop(new RequestCallback() {

					@Override
					public void onSuccess(int msgId, String message, Object resultObj) {
						dismissLoading();

						MapEntity entity = (MapEntity) resultObj;
						if (entity.isSuccess()) {
							// Reads only the first item of the reply. Its shop_id, shop_name and
							// user_no are passed on as shopId, shopName and userNo.
							Map<String, String> entityEntry = entity.items.get(0);
							String shop_id = entityEntry.get("shop_id");
							String shop_name = entityEntry.get("shop_name");
							String user_no = entityEntry.get("user_no");
							Intent intent = new Intent(getActivity(), BindInfoActivity.class);
							intent.putExtra("shopId", shop_id);
							intent.putExtra("shopName", shop_name);
							intent.putExtra("userNo", user_no);
							startActivity(intent);
							// Finishing the host activity after starting BindInfoActivity removes
							// this screen, so Back does not return to it.
							getActivity().finish();
						} else {
							dismissLoading();
							ToastUtil.showShort(getActivity(), entity.msg);
						}
					}

					@Override
					public void onFailure(int msgId, String message) {
						dismissLoading();
						// A failure of the request itself shows a generic network-error toast. A
						// reply that is not a success shows the server's msg instead.
						ToastUtil.showShort(getActivity(), "网络错误");
					}
				}, token, shopId, shopType, accountInput.getText().toString().trim(), PasswordEncoder.encode(password), codeInput
						.getText().toString().trim());

			} else if (action.equals("creatMall")) {
				// Both passwords must be non-empty and equal after trimming. Otherwise no request
				// is sent and a toast asks for matching passwords.
				if (StringUtil.isEmpty(password) || StringUtil.isEmpty(confirmPwd) || !password.equals(confirmPwd)) {
					dismissLoading();
					ToastUtil.showShort(getActivity(), "请输入相同的密码");
					return;
				}

				// createShop is sent the shop id, shop type, account, code and encoded password.
				// Unlike relevanceShop, it takes no token.
				ApiManager.getInstance().getMallApi().createShop(new RequestCallback() {

					@Override
					public void onSuccess(int msgId, String message, Object resultObj) {
						dismissLoading();

						MapEntity entity = (MapEntity) resultObj;
						if (entity.isSuccess()) {
							Map<String, String> entityEntry = entity.items.get(0);
							String shop_id = entityEntry.get("shop_id");
							String shop_name = entityEntry.get("shop_name");
							String user_no = entityEntry.get("user_no");
							Intent intent = new Intent(getActivity(), BindInfoActivity.class);
							intent.putExtra("shopId", shop_id);
							intent.putExtra("shopName", shop_name);
							intent.putExtra("userNo", user_no);
							startActivity(intent);
							getActivity().finish();
						} else {
							ToastUtil.showShort(getActivity(), entity.msg);
						}
					}

					@Override
					public void onFailure(int msgId, String message) {
						dismissLoading();
					}
				}, shopId, shopType, accountInput.getText().toString().trim(), codeInput.getText().toString().trim(),
						PasswordEncoder.encode(password));

			}

			break;

		default:
			break;
		}
	}
}
