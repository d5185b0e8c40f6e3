/*
 * Runs the password log-in for user type "2" on the shared log-in layout, with the register button
 * shown. Text watchers keep the login button enabled only while the trimmed input lengths fit, and
 * the button sends the credentials through the member API with this activity as the listener.
 * onSuccess copies the first returned item into the AppSettings singleton, then completeLogin
 * marks the session logged in and decides where to go. Register and forgot-password open their own
 * screens without waiting for a result.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.LoginEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.UserInfoCallback;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.PushManager;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own click listener and is passed to the member API as the reply listener, so
 * onSuccess and onFailure handle the login response.
 */
public class LoginCommonUserActivity extends ToolBarActivity implements View.OnClickListener{
    private EditText phoneInput;
    private EditText passwordInput;
    private Button registerButton;
    private Button loginButton;
    private ImageView passwordToggle;
    private boolean passwordVisible;
    private TextView errorText;
    private TextView forgetPwdView;
    private int passwordLength;
    private int phoneLength;
    private int fromPage;
    private String fromAction;
    private String phone;
    private String targetUid;
    private String password;
    private View phoneLayout;
    /**
     * Kept from the last successful reply so onActivityResult can fill the phone-binding screen
     * from it.
     */
    LoginEntity.LoginItem loginItem;

    @Override
    protected void initView() {
        setContentView(R.layout.login_activity);
        // Views are looked up through $. The register button is made visible here so this screen
        // also offers registration.
        registerButton = $(R.id.btnRegister);
        registerButton.setVisibility(View.VISIBLE);
        phoneInput = $(R.id.etPhoneCode);
        passwordInput = $(R.id.etPassword);
        passwordToggle = $(R.id.iv_yanjing);
        phoneLayout = $(R.id.rl_phone);
        errorText = $(R.id.tvtest);
        forgetPwdView = $(R.id.tv_Forget_Pwd);
        loginButton = $(R.id.btnLogin);
    }

    @Override
    protected void initData() {
        toolBarView.setLeftAndTitle(getString(R.string.title_left), getString(R.string.login_common));
        // The login button starts disabled until both fields pass updateLoginButtonState.
        loginButton.setEnabled(false);
        forgetPwdView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindEvent() {
        passwordToggle.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Each edit of either field re-evaluates the button state.
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onInputChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }
        });
        // A long press on a non-empty phone field opens a one-entry menu that copies the trimmed
        // text to the clipboard.
        phoneInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final String text = phoneInput.getText().toString().trim();
                if (!StringUtil.isEmpty(text)) {
                    List<String> dataList = Arrays.asList(new String[]{"复制"});
                    DialogFactory.getInstance().showMenu(LoginCommonUserActivity.this, null, dataList, new DialogCallback() {
                        @Override
                        public void onResult(int position) {
                            switch (position) {
                                case 0:
                                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(text);
                                    break;
                            }
                        }
                    }).setCanceledOnTouchOutside(true);
                }
                // Returning false leaves the long press unconsumed, so the field's default
                // long-press handling still runs.
                return false;
            }
        });
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onInputChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }
        });
    }


    private void updateLoginButtonState() {
        passwordLength = passwordInput.getText().toString().trim().length();
        phoneLength = phoneInput.getText().toString().trim().length();
        // Needs a trimmed password of at least 6 characters and a trimmed phone of 1 to 30
        // characters, so a 31-character account stays disabled. Every edit also clears the error
        // text.
        if (passwordLength >= 6 && phoneLength >= 1
                && phoneLength <= 30) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
        errorText.setText("");
    }

    public void updatePasswordVisibility() {
        if (passwordVisible) {
            passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.icon_yanjing2));
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.icon_yanjing));
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is placed back at the end of the
        // text.
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister:
                // Registration starts without a result, so this screen stays beneath it.
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.iv_yanjing:
                passwordVisible = !passwordVisible;
                updatePasswordVisibility();
                break;
            case R.id.btnLogin:
                phone = phoneInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                // Fewer than three characters in the phone or account field gets the format toast.
                // For example, "ab" stops here and "abc" goes on.
                if (phone.length() < 3 && phone.length() != 11) {
                    ToastUtil.showToast(this, "手机或者账号格式不正确！");
                } else if (NetworkUtil.isNetworkAvailable()) {
                    KeyboardUtils.hideSoftInput(this, phoneInput);
                    KeyboardUtils.hideSoftInput(this, passwordInput);
                    // The progress dialog shown here is closed by onSuccess's failure branches or
                    // by onFailure.
                    showProgressDialog("请稍候...");
                    //页面用户登录 user_type为2
                    AppSettings.getInstance().setUserType("2");
                    ApiManager.getInstance().getMemberApi().login(this, phone, password, this);
                } else {
                    ToastUtil.showToastRes(this, R.string.network_unavailable);
                }
                break;
            case R.id.tv_Forget_Pwd:
                // login_type "2" mirrors the user type written before log-in.
                startActivity(new Intent(this, ForgetPwdActivity.class).putExtra("login_type", "2"));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // An OK result for request 111 opens phone binding with the saved loginItem's fields.
            // The mobile number is added only when non-empty.
            if (111 == requestCode) {
                Intent intent = new Intent(this, BindPhoneNumActivity.class);
                intent.putExtra("USER_NO", loginItem.no);
                if (!StringUtil.isEmpty(loginItem.mobile_tel)) {
                    intent.putExtra("MOBILE_TEL", loginItem.mobile_tel);
                }
                intent.putExtra("MSP_ID", loginItem.msp_id);
                intent.putExtra("CHOOSE_MSP_NAME", loginItem.choose_msp_name);
                intent.putExtra("NOTICE_TYPE", loginItem.notice_type);
                startActivityForResult(intent, 0);
            } else if (!StringUtil.isEmpty(fromAction) && "activation".equals(fromAction) && !StringUtil.isEmpty(targetUid) && targetUid.equals(phone)) {
                setResult(RESULT_OK, null);
                finish();
            } else {
                // Any other OK result clears the password and asks the user to log in again with
                // the new password.
                passwordInput.setText("");
                ToastUtil.showMessage(this, "设置新密码成功，请重新登录");
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, String method, Object data) {
        super.onSuccess(requestCode, method, data);
        // Every reply is cast to LoginEntity here, whatever its request code.
        LoginEntity result = (LoginEntity) data;
        if (result.isSuccess()) {
            List<LoginEntity.LoginItem> l = result.items;
            // A missing or empty item list counts as a failed log-in.
            if (l != null && l.size() != 0) {
                loginItem = result.items.get(0);
                AppSettings appSettings = AppSettings.getInstance();
                AppSettings.UserInfo2 userInfo = appSettings.getUserInfo();
                userInfo.setNoticeType(loginItem.notice_type);
                userInfo.setMspId(loginItem.msp_id);
                userInfo.setChooseMspName(loginItem.choose_msp_name);
                userInfo.setUserNo(loginItem.no);
                userInfo.setComplainShow(loginItem.is_complain_show);
                userInfo.setFamousShow(loginItem.is_famous_show);
                appSettings.setToken(loginItem.token);
                appSettings.setLanguage(loginItem.language);
                // Country and area code are overwritten only by non-empty values, so stored ones
                // survive otherwise.
                if (!StringUtil.isEmpty(loginItem.country)) {
                    appSettings.setCountry(loginItem.country);
                }
                if (!StringUtil.isEmpty(loginItem.area_code)) {
                    appSettings.setAreaCode(loginItem.area_code);
                }
                // Only the exact string "Y" stores leader as true.
                appSettings.setLeader("Y".equals(loginItem.is_leader));
                // is_complete is not consulted here: a successful reply goes straight to
                // completeLogin, and caches are initialised afterwards.
                completeLogin(loginItem);
                MyApplication.getInstance().initCaches();
            } else {
                dismissProgressDialog();
                ToastUtil.showToast(this, "登陆失败，请重试！");
            }
        } else {
            dismissProgressDialog();
            ToastUtil.showToast(this, result.msg);
            dismissProgressDialog();
        }
    }

    @Override
    public void onFailure(int resultCode, String responseString) {
        super.onFailure(resultCode, responseString);
        // Any transport failure closes the dialog and shows a generic network-error message.
        dismissProgressDialog();
        ToastUtil.showMessage(this, "网络错误");
    }

    /**
     * Saves nickname and mobile, sets the logged-in flag, syncs the push alias and requests
     * profile data, then always finishes. A change_pwd match between targetUid and the returned
     * user number returns RESULT_OK. fromPage 1 closes the lock pattern, flags first login and
     * returns 448, and fromPage 2 returns 448. Otherwise MainActivity is started with the
     * needLogInIM extra.
     */
    public void completeLogin(LoginEntity.LoginItem item) {
        AppSettings.getInstance().getUserInfo().setNickName(item.nick_name);
        AppSettings.getInstance().getUserInfo().setMobile(item.mobile_tel);
        AppSettings.getInstance().setLoginState(true);
        PushManager.syncAlias();
        ApiManager.getInstance().getMemberRecordApi().getMyInfo(new UserInfoCallback(null), item.no);
        if (!StringUtil.isEmpty(fromAction) && "change_pwd".equals(fromAction) && !StringUtil.isEmpty(targetUid) && targetUid.equals(item.no)) {
            setResult(RESULT_OK, null);
        } else {
            if (fromPage == 1) {
                MyApplication.getInstance().getLockPatternUtils().close();
                AppSettings.getInstance().setFirstLogin(true);
                setResult(448);
            } else if (fromPage == 2) {
                setResult(448);
            } else {
                // The home-refresh event is posted only if a MainActivity is already on the stack.
                if (ActivityStack.getInstance().findActivity(MainActivity.class) != null) {
                    EventBus.getDefault().post(new EventEntity("refresh_home_data", 0));
                }
                startActivity(new Intent(this, MainActivity.class).putExtra("needLogInIM", "needLogInIM"));
            }
        }
        finish();
    }
}
