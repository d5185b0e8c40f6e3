/*
 * Runs the registration screen, where the user picks an operator, solves an image captcha,
 * requests an SMS code and then submits phone number, code and password. initData seeds the
 * operator from OperatorListActivity's static list and builds the countdown handler, and bindEvent
 * attaches listeners and an SMS content observer. Button enabling is recomputed by
 * updateButtonStates on every edit. Requests report back through onSuccess/onFailure keyed by
 * request code: 8 for the SMS code and 228 for registration. The captcha id in pictureCode and the
 * typed picCode must both be present before getValidCode is sent.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.PictureCodeEntity;
import com.quamevio.dejiaassistant.entity.RegisterEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.SmsCodeObserver;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends ToolBarActivity implements View.OnClickListener {

    private EditText etPhone, etCheckCode, etPassword, etConfirmPwd;// 手机号、验证码、密码、确认密码
    private Button btnRegister; // 注册按钮
    private TextView tvAgreement, btnGetCheckCode;  //注册协议链接、获取验证码按钮
    private Handler mHandler;// 用于倒计时的handler
    private String phoneNumber, checkCode; //手机号码和 验证码
    /**
     * Seconds left in the resend countdown; 0 or less means no countdown is running, which
     * updateButtonStates and the handler both test.
     */
    private int downTime; // 倒数时间
    private ContentResolver contentResolver;// 用于监听短信的contentResolver
    private ContentObserver observer;// 用于得到短信验证码
    private TextView tv_dq;// 当前选择的运营商名称
    /**
     * Business code sent with both the SMS-code and registration requests and used as the key part
     * for AppSettings.setSaveCodeTime.
     */
    String bizCode = "14";
    /**
     * 当前用户选择的运营商id、名称和通知方式
     **/
    String mspId, operatorName, noticeType;
    /** 当前手机号码*/
    String mobile;
    /**
     * Shared by the phone, code and both password fields so that any edit re-runs
     * updateButtonStates; it is created in initData and must exist before bindEvent attaches it.
     */
    SimpleTextWatcher textWatcher;
    private EditTextWithDel picCodeInput;//图形验证码
    private ImageView verifyCodeView;
    private ImageView refreshView;
    private String picCode;
    /**
     * Latest captcha returned by loadPictureCode; its code_pic_id is sent with the SMS request and
     * it stays null until a load succeeds.
     */
    private PictureCodeEntity.PictureCode pictureCode;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_common_user_register);
        toolBarView.setLeftTextAndTitle(getString(R.string.title_left), getString(R.string.common_user_register));
        tvAgreement = $(R.id.tv_register_hint);
        btnGetCheckCode = $(R.id.btn_getCheckCode);
        etPhone = $(R.id.etPhoneCode);
        etCheckCode = $(R.id.et_code);
        btnRegister = $(R.id.btnRegister);
        etPassword = $(R.id.et_password);
        etConfirmPwd = $(R.id.et_new_password);
        tv_dq = $(R.id.tv_dq);


        picCodeInput = $(R.id.et_pic_code);
        verifyCodeView = $(R.id.iv_verify_code);
        refreshView = $(R.id.iv_refresh);

        initHintText();
    }


    @Override
    protected void initData() {
        AppSettings.getInstance().setUserType("2");

        // Defaults the operator to the first subitem of the first group; if the static list is
        // null or empty, mspId and noticeType stay null until the user picks one through the 888
        // request.
        if (OperatorListActivity.operatorItems != null && !OperatorListActivity.operatorItems.isEmpty()) {
            if (OperatorListActivity.operatorItems.get(0).subitems != null &&
                    !OperatorListActivity.operatorItems.get(0).subitems.isEmpty()) {
                mspId = OperatorListActivity.operatorItems.get(0).subitems.get(0).msp_id;
                noticeType = OperatorListActivity.operatorItems.get(0).subitems.get(0).notice_type;
                // A group with exactly one subitem shows the group's zone_name; with several, it
                // shows the chosen subitem's msp_name.
                if(OperatorListActivity.operatorItems.get(0).subitems.size()==1){
                    tv_dq.setText(OperatorListActivity.operatorItems.get(0).zone_name);
                } else {
                    tv_dq.setText(OperatorListActivity.operatorItems.get(0).subitems.get(0).msp_name);
                }
            }
        }
        textWatcher = new SimpleTextWatcher() {
            @Override
            public void textChanged(CharSequence charSequence, int i, int i2, int i3) {
                updateButtonStates();
            }
        };
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each 111 message lowers downTime by one and re-posts itself after 1000 ms, so
                // starting at 120 the label reads "120s后重新获取", then "119s…", until it reaches 0
                // and the default text returns with the button enabled.
                switch (msg.what) {
                    case 111: // 倒计时
                        downTime--;
                        if (downTime <= 0) {
                            btnGetCheckCode.setEnabled(true);
                            String text = getResources().getString(R.string.check_code_dx);
                            btnGetCheckCode.setText(text);
                        } else {
                            String text = "%ss后重新获取";
                            btnGetCheckCode.setText(String.format(text, downTime));
                            mHandler.sendEmptyMessageDelayed(111, 1000);
                        }
                        break;
                }
            }
        };

        picCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void textChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Keeps the trimmed captcha text in picCode, which onClick checks for emptiness
                // and requestRegister sends.
                picCode = charSequence.toString().trim();
            }
        });
        loadPictureCode();
    }

    @Override
    protected void bindEvent() {
        btnRegister.setOnClickListener(this);
        // Both buttons start disabled; only updateButtonStates turns them on once the fields are
        // filled.
        btnGetCheckCode.setEnabled(false);
        btnGetCheckCode.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tv_dq.setOnClickListener(this);
        etPhone.addTextChangedListener(textWatcher);
        etCheckCode.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        etConfirmPwd.addTextChangedListener(textWatcher);
        btnRegister.setEnabled(false);
        refreshView.setOnClickListener(this);

        contentResolver = getContentResolver();
        observer = new SmsCodeObserver(new Handler(), etCheckCode, this);
        // Watches the SMS provider and its descendant URIs with a SmsCodeObserver that is given
        // etCheckCode; the matching unregister happens in onDestroy.
        contentResolver.registerContentObserver(Uri.parse("content://sms/"), true, observer);
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Drops pending countdown messages so the handler does not touch views after the
            // activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (contentResolver != null && observer != null) {
            contentResolver.unregisterContentObserver(observer);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK and 888 is the request code used for tv_dq. msp_id, name and
        // notice_type are read back.
        if(-1==resultCode){
            if (requestCode == 888&&data!=null) {
                mspId = data.getStringExtra("msp_id");
                noticeType = data.getStringExtra("notice_type");
                operatorName = data.getStringExtra("name");
                tv_dq.setText(operatorName);
            }
        }
    }

    private void initHintText() {
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.login_register_hint));
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(getResources().getColor(R.color.register_hint));
        // Characters 0 to 9 of login_register_hint get the register_hint color and the rest up to
        // the string's end gets bg_orange_1; the split index is fixed, so the string must be at
        // least 9 characters long.
        builder.setSpan(blackSpan, 0, 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.bg_orange_1));
        builder.setSpan(blueSpan, 9, getString(R.string.login_register_hint).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(builder);
    }

    /**
     * 见文知意,更新按钮的状态
     */
    private void updateButtonStates() {
        phoneNumber = etPhone.getText().toString();
        checkCode = etCheckCode.getText().toString();
        // The phone must have at least 4 characters before either button can be enabled; "138"
        // disables both, "1380" allows the get-code button.
        if (StringUtil.isEmpty(phoneNumber) || phoneNumber.length() < 4) {
            btnGetCheckCode.setEnabled(false);
            btnRegister.setEnabled(false);
        } else {
            // During a countdown the get-code button stays disabled even when the phone becomes
            // valid again.
            if (downTime <= 0) {// 非倒计时
                btnGetCheckCode.setEnabled(true);
            }
            // Registration needs a code of at least 4 characters plus non-empty password and
            // confirmation; length and match of the passwords are checked later in onClick.
            if (StringUtil.isEmpty(checkCode) || checkCode.length() < 4 || StringUtil.isEmpty(etPassword.getText().toString()) || StringUtil.isEmpty(etConfirmPwd.getText().toString())) {
                btnRegister.setEnabled(false);
            } else {
                btnRegister.setEnabled(true);
            }
        }
    }

    /**
     * 开始倒计时
     *
     * @param time 倒计时的时间
     */
    private void startCountdown(int time) {
        downTime = time;
        // Only a full 120-second start records the send time through AppSettings, keyed by the
        // mobile captured in requestRegister.
        if (downTime == 120) {
            AppSettings.getInstance().setSaveCodeTime(mobile, bizCode);
        }
        btnGetCheckCode.setEnabled(false);
        String text = "%ss后重新获取";
        btnGetCheckCode.setText(String.format(text, downTime));
        // Removing queued 111 messages first keeps a single countdown chain, so a restart does not
        // make it tick twice per second.
        mHandler.removeMessages(111);
        mHandler.sendEmptyMessageDelayed(111, 1000);
    }

    /**
     * 请求短信验证码
     */
    private void requestRegister() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showShort(this, R.string.network_unavailable);
            return;
        }
        // 图形验证码尚未加载成功时重新加载
        if (pictureCode == null) {
            loadPictureCode();
            return;
        }
        showProgressDialog(getString(R.string.waitting));
        // Captures the number at send time so startCountdown stores it even if the field is edited
        // while the request is pending.
        mobile = phoneNumber;
        ApiManager.getInstance().getMemberApi().getValidCode(this, "", noticeType, phoneNumber, mspId, "", bizCode, picCode, pictureCode.code_pic_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dq: // 当前选择的运营商
                startActivityForResult(new Intent(this, OperatorListActivity.class), 888);
                break;
            case R.id.iv_refresh:
                loadPictureCode();
                break;
            case R.id.btn_getCheckCode: // 注册并获取验证码
                if (TextUtils.isEmpty((picCode))) {
                    ToastUtil.showShort(this, "请输入图形验证码");
                } else {
                    requestRegister();
                }
                break;
            case R.id.btnRegister:// 点击注册按钮
                String pwd = etPassword.getText().toString().trim();
                String affirmPwd = etConfirmPwd.getText().toString().trim();
                // The password must be at least 6 characters after trimming, e.g. "12345" is
                // rejected; then the confirmation must equal it.
                if (TextUtils.isEmpty(affirmPwd) || pwd.length() < 6) {
                    ToastUtil.showShort(this, "密码不能小于6位！");
                } else if (TextUtils.isEmpty(affirmPwd) || !affirmPwd.equals(pwd)) {
                    ToastUtil.showShort(this, "两次输入的密码不一致!");
                } else {
                    showProgressDialog("请稍候...");
                    // The confirmation text is sent as the password; it equals pwd at this point
                    // because of the check above.
                    ApiManager.getInstance().getMemberApi().registerNormal(RegisterActivity.this, phoneNumber, affirmPwd, "1", bizCode, checkCode, mspId);
                }
                break;
            case R.id.tv_register_hint:// 点击注册协议
                startActivityForResult(new Intent(this, UserAgreementActivity.class).putExtra("agreement_type", "4").putExtra("hide", "hide"), 112);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String message, Object data) {
        super.onSuccess(requestCode, message, data);
        dismissProgressDialog();
        switch (requestCode) {
            case 228:// 注册登录
                RegisterEntity registerInfo = (RegisterEntity) data;
                // On success the first item's tips are shown and the screen closes; on failure a
                // fresh captcha is loaded and the server msg, if any, is shown.
                if (registerInfo.isSuccess()) {
                    if (registerInfo.items != null && registerInfo.items.size() > 0) {
                        ToastUtil.showShort(this, registerInfo.items.get(0).tips);
                    }
                    finish();
                } else {
                    loadPictureCode();
                    if (!StringUtil.isEmpty(registerInfo.msg)) {
                        ToastUtil.showShort(this, registerInfo.msg);
                    }
                }

                break;
            case 8: // 获取短信验证码
                MapEntity checkCodeInfo = (MapEntity) data;
                if (checkCodeInfo.isSuccess()) {
                    // Only a successful send starts the 120-second lockout; a refused one reloads
                    // the captcha and shows the server message.
                    startCountdown(120);
                } else {
                    loadPictureCode();
                    ToastUtil.showShort(this, checkCodeInfo.msg);
                }
                break;

        }
    }

    @Override
    public void onFailure(int requestCode, String err) {
        super.onFailure(requestCode, err);
        dismissProgressDialog();
        // Failed registration or SMS requests reload the captcha as well; other request codes only
        // show a toast.
        switch (requestCode) {
            case 228:// 注册登录
                loadPictureCode();
                break;
            case 8: // 获取短信验证码
                loadPictureCode();
                ToastUtil.showShort(this, R.string.get_code_error);
                break;
            case 9: // 校验验证码
                ToastUtil.showShort(this, R.string.check_code_error);
                break;
            default:
                ToastUtil.showShort(this, R.string.network_error);
                break;
        }
    }

    private void loadPictureCode() {
        // Success replaces both the shown image (decoded from base64 code_pic) and pictureCode
        // with the first item; an unsuccessful or empty response leaves the previous captcha in
        // place.
        ApiManager.getInstance().getMemberApi().getValidCodePic(new RequestCallback() {
            @Override
            public void onSuccess(int requestCode, String message, Object data) {
                PictureCodeEntity codeEntity = (PictureCodeEntity) data;
                if (codeEntity.isSuccess() && codeEntity.items != null && codeEntity.items.size() > 0) {
                    verifyCodeView.setImageBitmap(CommonUtils.decodeBase64Bitmap(codeEntity.items.get(0).code_pic));
                    pictureCode = codeEntity.items.get(0);
                }
            }

            @Override
            public void onFailure(int requestCode, String err) {
                ToastUtil.showShort(RegisterActivity.this, err);
            }
        });
    }
}
