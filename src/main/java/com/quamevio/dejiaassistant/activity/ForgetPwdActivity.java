/*
 * Runs the first step of password recovery: choose an operator or zone, enter a phone number,
 * request a verification code, then check the code. A code request reports back under callback
 * code 8, which starts a 120-second countdown. A code check reports back under code 9. On success
 * it opens NewPwdActivity with the returned check_code and sessionid plus the phone and login
 * type. timerHandler ticks the countdown once per second with message 111. While a countdown runs
 * it blocks both new code requests and changes of zone. An SmsCodeObserver watches the SMS
 * provider from bindEvent until onDestroy.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.LanguageEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.OperatorEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.SmsCodeObserver;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends ToolBarActivity implements View.OnClickListener {

    private EditText phoneEdit, codeEdit;
    private TextView codeButton, testText, zoneText;
    private Button nextButton;
    private String phoneNumber;
    private String checkCode;


    private ContentResolver resolver;
    private ContentObserver smsObserver;

    /**
     * Observed with descendants included, so changes under any sms sub-URI reach smsObserver.
     */
    private Uri smsUri = Uri.parse("content://sms/");

    private SimpleTextWatcher textWatcher;

    /**
     * Seconds left before another code may be requested. A value of zero or less means no
     * countdown is running.
     */
    private int countdown;
    private Handler timerHandler;
    /**
     * codeType "5" is sent with every code request and check here. mspId and noticeType come from
     * the default operator or the picker, and phone is captured when a code request succeeds.
     */
    String mspId, noticeType, language, phone, codeType="5";
    /**
     * Kept so that tapping the code button again while the language menu is showing does not open
     * a second menu.
     */
    Dialog langDialog;
    /**
     * Taken from the intent, stored in AppSettings as the user type and forwarded to
     * NewPwdActivity.
     */
    private String loginType;

    @Override
    protected void initView() {
        setContentView(R.layout.forget_password_activity);
        setupToolBar();
        zoneText = $(R.id.tv_dq);
        testText = $(R.id.tvtest);
        phoneEdit = $(R.id.etPhoneCode);
        codeEdit = $(R.id.etCheckCode);
        codeButton = $(R.id.btn_getCheckCode);
        nextButton = $(R.id.btnNext);
    }

    @Override
    protected void initData() {
        loginType = getIntent().getStringExtra("login_type");
        AppSettings.getInstance().setUserType(loginType);
        Logger.logDebug("ForgetPwdActivity","user_type----"+loginType);

        // Every edit in either field re-runs refreshButtons, so button states always follow the
        // current text.
        textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextUpdated(CharSequence s, int start, int before, int count) {
                refreshButtons();
            }

        };
        // Handles tick 111. It decrements countdown. At zero it re-enables the button and restores
        // its label for the current noticeType. Otherwise it shows the seconds left and schedules
        // the next tick. E.g. starting at 120, the first tick shows "119s后重新获取".
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 111:

                        countdown--;
                        if (countdown <= 0) {
                            codeButton.setEnabled(true);
                            String text = "2".equals(noticeType)?getResources()
                                    .getString(R.string.check_code_yy):
                                    getResources().
                                            getString(R.string.check_code_dx);
                            codeButton.setText(text);
                        } else {
                            codeButton.setText(countdown + "s后重新获取");
                            timerHandler.sendEmptyMessageDelayed(111, 1000);
                        }
                        break;
                }
            }
        };

        // The default operator is the first subitem of the first entry in OperatorListActivity's
        // static list. It supplies mspId and noticeType, and the label shows the zone name when
        // that entry has exactly one subitem, otherwise the subitem's name. If the list or its
        // subitems are null or empty, mspId and noticeType stay null.
        List<OperatorEntity.OperatorItem> operatorItems = OperatorListActivity.operatorItems;
        if (operatorItems!=null&&!operatorItems.isEmpty()){
            if (operatorItems.get(0).subitems!=null&&!operatorItems.get(0).subitems.isEmpty()){
                mspId = operatorItems.get(0).subitems.get(0).msp_id;
                noticeType = operatorItems.get(0).subitems.get(0).notice_type;
                OperatorEntity.OperatorItem item = operatorItems.get(0);
                if (operatorItems.get(0).subitems.size()==1){
                    zoneText.setText(""+item.zone_name);
                }else{
                    zoneText.setText(""+operatorItems.get(0).subitems.get(0).msp_name);
                }
            }
        }
    }

    @Override
    protected void bindEvent() {
        // Both buttons start disabled. refreshButtons enables them once enough text is typed.
        nextButton.setEnabled(false);
        codeButton.setEnabled(false);
        updateCodeButtonText();
        codeButton.setOnClickListener(this);
        zoneText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);

        // Registered here and unregistered in onDestroy. The observer is given codeEdit and this
        // activity.
        resolver = this.getContentResolver();
        smsObserver = new SmsCodeObserver(new Handler(), codeEdit, this);
        resolver.registerContentObserver(smsUri, true, smsObserver);
    }

    /**
     * A phone number shorter than 4 characters disables both buttons. Otherwise the code button is
     * enabled only when no countdown runs, and Next needs a code of at least 4 characters. E.g.
     * phone "13800" with code "12" enables only the code button, and only when countdown is zero
     * or less.
     */
    private void refreshButtons() {
        phoneNumber = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        // Also records phoneNumber, which the code request and the check later send.
        if (StringUtil.isEmpty(phoneNumber) || phoneNumber.length() < 4) {
            codeButton.setEnabled(false);
            nextButton.setEnabled(false);
        } else {
            if (countdown <= 0) {
                codeButton.setEnabled(true);
            }
            if (StringUtil.isEmpty(code) || code.length() < 4) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }
    }

    /**
     * Only a 120-second start records the send time in AppSettings under phone and codeType.
     * onSuccess always passes 120.
     */
    private void startCountdown(int timeout) {
        countdown = timeout;
        if(countdown == 120){
            AppSettings.getInstance().setSaveCodeTime(phone,codeType);
        }
        codeButton.setEnabled(false);
        codeButton.setText(countdown + "s后重新获取");
        // Pending ticks are cleared first. Otherwise two tick chains would run and the countdown
        // would drop twice per second.
        timerHandler.removeMessages(111);
        timerHandler.sendEmptyMessageDelayed(111, 1000);
    }

    private void setupToolBar() {
        toolBarView.setTitleBar("返回", "找回密码", null);
        bindBackClick();
    }

    @Override
    public void onClick(View v) {
        // Read on every click, but only the Next case uses it.
        checkCode = codeEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_dq:
                // The zone cannot change while a countdown runs, so the operator behind the
                // pending code stays fixed.
                if (countdown<=0){
                    Intent intent = new Intent(this, OperatorListActivity.class);
                    startActivityForResult(intent, 888);
                }
                break;
            case R.id.btn_getCheckCode:
                if (NetworkUtil.isNetworkAvailable()) {
                    // When noticeType is "2" the user must first pick a language from
                    // VerifyMobileActivity.languages. The request is sent only after a non-empty
                    // name is chosen.
                    if ("2".equals(noticeType)){
                        if (langDialog != null && langDialog.isShowing())
                            return;
                        // Cleared so that a choice from an earlier menu is not reused if this one
                        // is dismissed.
                        language = "";
                        final List<String> options;
                        options = new ArrayList<>();
                        for(LanguageEntity.LanguageInfo info : VerifyMobileActivity.languages){
                            options.add(info.language_name);
                        }
                        langDialog = DialogFactory.getInstance().showMenu(ForgetPwdActivity.this, null, options, new DialogCallback() {
                            @Override
                            public void onResult(int position) {
                                language = options.get(position);
                                if (!StringUtil.isEmpty(language)){
                                    showProgressDialog("请稍候");
                                    ApiManager.getInstance().getMemberApi().getVerificationCode(ForgetPwdActivity.this, null, noticeType, phoneNumber, codeType, mspId,language);
                                }
                            }
                        });
                        langDialog.setCanceledOnTouchOutside(true);
                    }else{
                        showProgressDialog("请稍候");
                        // For other notice types, language is sent as whatever the field holds:
                        // null before any language choice, otherwise the last chosen name.
                        ApiManager.getInstance().getMemberApi().getVerificationCode(ForgetPwdActivity.this, null, noticeType, phoneNumber, codeType, mspId,language);
                    }
                } else {
                    ToastUtil.showShort(this, R.string.network_unavailable);
                }
                break;
            case R.id.btnNext:
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showShort(this, R.string.network_unavailable);
                } else {
                    showProgressDialog("请稍候");
                    // Checks the trimmed code against phoneNumber as last read by refreshButtons.
                    // The reply arrives as callback code 9.
                    ApiManager.getInstance().getMemberApi().checkVerificationCode(ForgetPwdActivity.this, "1", phoneNumber, codeType, checkCode);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK matters. Request 888 is the operator picker. Any other request, such as 0
        // from NewPwdActivity, passes RESULT_OK up and closes this screen.
        if (RESULT_OK == resultCode) {
            if (requestCode == 888) {
                if (data != null) {
                    mspId = data.getStringExtra("msp_id");
                    zoneText.setText(""+data.getStringExtra("name"));
                    noticeType=data.getStringExtra("notice_type");
                    // The label is not rewritten during a countdown, so the "Ns后重新获取" text is
                    // kept.
                    if (countdown<=0){
                        updateCodeButtonText();
                    }
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onSuccess(int code, String json, Object object) {
        super.onSuccess(code, json, object);
        // The progress dialog is cleared for every success callback, before branching on code.
        dismissProgressDialog();
        switch (code) {
            case 8:
                final MapEntity response = (MapEntity) object;
                // A successful code request starts the 120-second countdown and saves the trimmed
                // phone for the send-time record. A rejected one shows the server message.
                if (response.isSuccess()) {
                    dismissProgressDialog();
                    phone = phoneEdit.getText().toString().trim();
                    startCountdown(120);
                } else {
                    dismissProgressDialog();
                    ToastUtil.showShort(this, response.msg);
                }
                break;
            case 9:
                dismissProgressDialog();
                final MapEntity forgetPwdInfo = (MapEntity) object;
                // A success also needs at least one item. The first item's map supplies check_code
                // and sessionid for the next step.
                if (forgetPwdInfo.isSuccess() && forgetPwdInfo.items != null && !forgetPwdInfo.items.isEmpty()) {
                    dismissProgressDialog();
                    final Map<String, String> map = forgetPwdInfo.items.get(0);
                    String key_value = map.get("key_value");
                    String check_code = map.get("check_code");
                    String sessionid = map.get("sessionid");
                    final String from = getIntent().getStringExtra("isFromOtherApplication");
                    // Without the isFromOtherApplication extra this screen is replaced by
                    // NewPwdActivity. With it, NewPwdActivity is started for result 0 so that
                    // onActivityResult can pass RESULT_OK back and finish.
                    if (StringUtil.isEmpty(from)){
                        Intent intent = new Intent(ForgetPwdActivity.this, NewPwdActivity.class);
                        intent.putExtra("check_code", check_code);
                        intent.putExtra("sessionid", sessionid);
                        intent.putExtra("phone", phoneNumber);
                        intent.putExtra("login_type", loginType);
                        startActivity(intent);
                        finish();
                    }else {
                            Intent intent = new Intent(ForgetPwdActivity.this, NewPwdActivity.class);
                            intent.putExtra("check_code", check_code);
                            intent.putExtra("sessionid", sessionid);
                            intent.putExtra("phone", phoneNumber);
                            intent.putExtra("isFromOtherApplication",from);
                            intent.putExtra("login_type", loginType);
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        // A failed check or an empty item list is treated as a wrong code.
                        dismissProgressDialog();
                        ToastUtil.showShort(this,
                                "验证码错误,请重新输入!");
                    }
                break;
        }
    }

    @Override
    public void onFailure(int code, String json) {
        super.onFailure(code, json);
        dismissProgressDialog();
        // A transport failure on a code request is reported as a wrong phone number. Every other
        // failure gets the generic network error.
        if (code == 8 )
            ToastUtil.showLong(this, "手机号错误");
        else
        ToastUtil.showLong(this, R.string.net_error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so no tick updates codeButton after destroy. It also detaches the
        // SMS observer registered in bindEvent.
        timerHandler.removeMessages(111);
        resolver.unregisterContentObserver(smsObserver);
    }

    private void updateCodeButtonText() {
        // noticeType "2" picks R.string.check_code_yy. Any other value, including null, picks
        // check_code_dx.
        if ("2".equals(noticeType)) {
            codeButton.setText(getText(R.string.check_code_yy));
        } else {
            codeButton.setText(getText(R.string.check_code_dx));
        }
    }
}
