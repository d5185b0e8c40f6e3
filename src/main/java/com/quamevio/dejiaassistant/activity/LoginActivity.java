/*
 * Runs the password log-in for user type "1". Launch extras decide between a normal log-in and a
 * password re-check for the stored account from the unlock screens. The login button is enabled
 * only for plausible input, and the credentials go through the member API with this activity as
 * the reply listener. onSuccess copies the returned account fields into the AppSettings singleton,
 * then either detours through the user agreement and phone-binding screens when the account is
 * marked incomplete, or calls completeLogin to mark the session logged in and choose the exit. The
 * fields fromPage, fromAction, targetUid, phone and loginItem carry state from one step to the
 * next.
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
import com.quamevio.dejiaassistant.storage.ServerConfig;
import com.quamevio.dejiaassistant.storage.UserInfoCallback;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.PushManager;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.SoftInputHelper;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * The activity handles clicks on its own toggle, login and forgot-password views. It is also
 * handed to the member API as the reply listener, so its onSuccess and onFailure overrides receive
 * the login response.
 */
public class LoginActivity extends ToolBarActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText passwordInput;
    private ImageView passwordToggle;
    /**
     * Flipped by the eye icon. It starts false, which selects the masked input type.
     */
    private boolean passwordVisible;
    private Button loginButton;
    private View phoneLayout;
    private TextView errorText;
    private int passwordLength;
    private int phoneLength;
    /**
     * 0 for a normal log-in, 1 when launched with the formUnlockPage extra, 2 with
     * formUnlockPage2. completeLogin uses it to choose the result it returns.
     */
    private int fromPage;
    private TextView forgetPwdView;
    /**
     * Value of the isFromOtherApplication extra. change_pwd and activation also load targetUid,
     * which is later compared with the returned user number or with the typed phone.
     */
    private String fromAction;
    private String phone;
    private String targetUid;
    private String password;
    /**
     * First item of the last successful login reply. It is kept so onActivityResult can fill the
     * phone-binding screen after the agreement step.
     */
    LoginEntity.LoginItem loginItem;

    @Override
    protected void initView() {
        setContentView(R.layout.login_activity);
        phoneInput = findViewById(R.id.etPhoneCode);
        passwordInput = findViewById(R.id.etPassword);
        passwordToggle = findViewById(R.id.iv_yanjing);
        passwordToggle.setOnClickListener(this);
        phoneLayout = findViewById(R.id.rl_phone);
        errorText = findViewById(R.id.tvtest);
        forgetPwdView = findViewById(R.id.tv_Forget_Pwd);
        forgetPwdView.setOnClickListener(this);
        loginButton = findViewById(R.id.btnLogin);
        // Starts disabled; updateLoginButtonState enables it once both fields hold enough text.
        loginButton.setEnabled(false);
        Intent intent = getIntent();
        if (intent != null) {
            boolean fromUnlockPage = intent.hasExtra("formUnlockPage");
            boolean fromUnlockPage2 = intent.hasExtra("formUnlockPage2");
            // Either unlock extra turns the screen into a password check for the stored account:
            // the phone is prefilled from saved user info, and its row, the forgot-password link
            // and the zhu view are hidden. When both extras are present, formUnlockPage wins,
            // giving fromPage 1.
            if (fromUnlockPage || fromUnlockPage2) {
                if (fromUnlockPage) {
                    fromPage = 1;
                } else {
                    fromPage = 2;
                }
                phoneInput.setText(AppSettings.getInstance().getUserInfo().getUserNo());
                toolBarView.setTitles("返回", "验证登陆密码", null);
                phoneLayout.setVisibility(View.GONE);
                forgetPwdView.setVisibility(View.GONE);
                findViewById(R.id.zhu).setVisibility(View.GONE);
                loginButton.setText("确定");
            } else {
                toolBarView.setTitles("返回", "登录", null);
                phoneInput.setText(AppSettings.getInstance().getUserInfo().getUserNo());
            }
            // forget_pwd is accepted but loads nothing; only change_pwd and activation read
            // intentUid.
            fromAction = intent.getStringExtra("isFromOtherApplication");
            if (!StringUtil.isEmpty(fromAction)) {
                if ("change_pwd".equals(fromAction)) {
                    targetUid = intent.getStringExtra("intentUid");
                } else if ("forget_pwd".equals(fromAction)) {
                } else if ("activation".equals(fromAction)) {
                    targetUid = intent.getStringExtra("intentUid");
                }
            }
        }
        // Applies the starting masked input type and eye icon, since passwordVisible begins false.
        updatePasswordVisibility();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
        loginButton.setOnClickListener(this);
        // Both watchers recompute the button state on every edit, so the button follows the
        // current contents of both fields.
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onInputChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
            }
        });
        // A long press on a non-empty phone field offers a one-entry menu whose only item copies
        // the trimmed text to the clipboard.
        phoneInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final String text = phoneInput.getText().toString().trim();
                if (!StringUtil.isEmpty(text)) {
                    List<String> dataList = Arrays.asList(new String[]{"复制"});
                    DialogFactory.getInstance().showMenu(LoginActivity.this, null, dataList, new DialogCallback() {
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
                // Returning false leaves the long press unconsumed, so the field's own long-press
                // handling still runs.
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
        // Lengths are taken after trimming, so spaces alone don't count. For example, phone
        // "13800000000" (11 chars) with password "abc12" (5 chars) leaves the button disabled, and
        // one more password character enables it. Any edit also clears the error text.
        if (passwordLength >= 6 && phoneLength >= 1
                && phoneLength <= 30) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
        errorText.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_yanjing:
                passwordVisible = !passwordVisible;
                updatePasswordVisibility();
                break;
            case R.id.btnLogin:
                phone = phoneInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                // A phone or account shorter than three characters gets the format toast. For
                // example, "12" stops here and "123" goes on to the network check.
                if (phone.length() < 3 && phone.length() != 11) {
                    ToastUtil.showToast(this, "手机或者账号格式不正确！");
                } else if (NetworkUtil.isNetworkAvailable()) {
                    // The keyboard is hidden and a progress dialog is shown before the request.
                    // The dialog is closed in onSuccess's failure branches, in onFailure, before
                    // the agreement detour, or in onStop.
                    KeyboardUtils.hideSoftInput(this, phoneInput);
                    KeyboardUtils.hideSoftInput(this, passwordInput);
                    showProgressDialog("请稍候...");
                    //页面用户登录 user_type为1
                    AppSettings.getInstance().setUserType("1");
                    ApiManager.getInstance().getMemberApi().login(this, phone, password, this);
                } else {
                    ToastUtil.showToastRes(this, R.string.network_unavailable);
                }
                break;
            case R.id.tv_Forget_Pwd:
                // login_type "1" mirrors the user type written before log-in. The reset screen is
                // started without waiting for a result.
                startActivity(new Intent(this, ForgetPwdActivity.class).putExtra("login_type", "1"));
                break;
        }
    }

    public void updatePasswordVisibility() {
        if (passwordVisible) {
            passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.icon_yanjing2));
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.icon_yanjing));
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the current
        // text.
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    @Override
    public void onSuccess(final int requestCode, String method, Object data) {
        super.onSuccess(requestCode, method, data);
        switch (requestCode) {
            // Code 244 is left unhandled. Every other code is taken as the login reply and cast to
            // LoginEntity.
            case 244:
                break;
            default:
                LoginEntity result = (LoginEntity) data;
                if (result.isSuccess()) {
                    List<LoginEntity.LoginItem> l = result.items;
                    // A successful reply with a missing or empty item list is treated as a failed
                    // log-in.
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
                        // Token and language are always overwritten. Country and area code are
                        // written only when the reply has a non-empty value, so earlier stored
                        // values survive otherwise.
                        appSettings.setToken(loginItem.token);
                        appSettings.setLanguage(loginItem.language);
                        if (!StringUtil.isEmpty(loginItem.country)) {
                            appSettings.setCountry(loginItem.country);
                        }
                        if (!StringUtil.isEmpty(loginItem.area_code)) {
                            appSettings.setAreaCode(loginItem.area_code);
                        }
                        // Only the exact string "Y" marks a leader; "y", null or anything else
                        // stores false.
                        appSettings.setLeader("Y".equals(loginItem.is_leader) ? true : false);
                        // is_complete "N" routes through the user agreement under request 111
                        // instead of calling completeLogin. The progress dialog is closed before
                        // leaving.
                        if ("N".equals(loginItem.is_complete)) {
                            dismissProgressDialog();
                            Intent intent = new Intent(this, UserAgreementActivity.class);
                            intent.putExtra("agreement_type", "1");
                            intent.putExtra("agreement_type2", "5");
                            startActivityForResult(intent, 111);
                        } else {
                            completeLogin(loginItem);
                        }
                        // This runs in both branches, so caches are initialised even while the
                        // agreement detour is pending. Member info is gathered only when both
                        // screen ratios are non-zero.
                        MyApplication.getInstance().initCaches();
                        if (ServerConfig.ratioWidth != 0.0 && ServerConfig.ratioHeight != 0.0) {
                            ApiManager.getInstance().getMemberApi().gatherMemberInfo(this, this);
                        }
                    } else {
                        dismissProgressDialog();
                        ToastUtil.showToast(this, "登陆失败，请重试！");
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(this, result.msg);
                    dismissProgressDialog();
                }
                break;
        }
    }

    @Override
    public void onFailure(int resultCode, String responseString) {
        super.onFailure(resultCode, responseString);
        // Any transport failure closes the dialog and shows a generic network-error message.
        dismissProgressDialog();
        ToastUtil.showMessage(this, "网络错误");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Agreement accepted: phone binding opens with the saved loginItem's user number,
            // service fields and notice type. The mobile number is added only when non-empty, and
            // the binding result comes back here with request code 0.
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
                // Any other OK result clears the password field and asks the user to log in again
                // with the new password.
                passwordInput.setText("");
                ToastUtil.showMessage(this, "设置新密码成功，请重新登录");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delayed soft keyboard goes to the phone field when it is empty, otherwise to the
        // password field.
        if (StringUtil.isEmpty(phoneInput.getText().toString().trim())) {
            SoftInputHelper.showSoftInputDelayed(phoneInput, this);
        } else {
            SoftInputHelper.showSoftInputDelayed(passwordInput, this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any open progress dialog when the screen stops, so it does not stay up while the
        // screen is hidden.
        dismissProgressDialog();
    }

    /**
     * Stores nickname and mobile, marks the session logged in, syncs the push alias and fetches
     * profile data, then picks an exit and always finishes. A change_pwd launch whose targetUid
     * equals the returned user number returns only RESULT_OK. Otherwise fromPage 1 closes the lock
     * pattern, flags first login and returns 448, and fromPage 2 returns 448. A normal log-in
     * starts MainActivity with the needLogInIM extra.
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
                if (ActivityStack.getInstance().findActivity(MainActivity.class) != null) {
                    // The refresh event is posted only when a MainActivity is already on the
                    // activity stack.
                    EventBus.getDefault().post(new EventEntity("refresh_home_data", 0));
                }
                startActivity(new Intent(this, MainActivity.class).putExtra("needLogInIM", "needLogInIM"));
            }
        }
        finish();
    }
}
