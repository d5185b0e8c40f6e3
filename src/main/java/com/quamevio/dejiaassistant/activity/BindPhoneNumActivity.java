/*
 * Lets the user bind a phone number, either one preset by the launching intent and shown
 * read-only, or one the user types. The user picks an operator or zone through
 * OperatorListActivity, then asks for a code by SMS or, when noticeType is "2", by voice after
 * choosing a language. A typed number is first checked with checkTelBind, and only a success
 * result (code 120) goes on to request the code. A successful code request starts a 120-second
 * countdown driven by Handler messages. The countdown, noticeType, mspId and hasPresetPhone
 * together decide which buttons are enabled. A verified six-character code opens
 * AddUserInformation, and when that returns RESULT_OK this activity finishes with RESULT_OK too.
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
import com.quamevio.dejiaassistant.api.MemberApi;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.LanguageEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.OperatorEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.SmsCodeObserver;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BindPhoneNumActivity extends ToolBarActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;
    private Button btnNext;
    private TextView tvTip;
    TextView tvPhone;
    private TextView btnGetCheckCode;
    private String phone;
    private String checkCode;
    MemberApi phoneService = ApiManager.getInstance().getMemberApi();
    String bizType = "1";//业务类型
    TextView tvOperator;
    Dialog languageDialog;
    String languageName;

    private ContentResolver contentResolver;
    private ContentObserver smsObserver;
    /**
     * Seconds left before a new code may be requested; 0 or less means no countdown, which
     * re-enables the get-code button, the operator picker and the label refresh.
     */
    private int countdown;
    private Handler countdownHandler;
    String phoneNumber;

    private String userNo;
    private String noticeType;
    private String mspName;

    private boolean hasPresetPhone;//是否已存在预置的需要绑定的手机号

    private String mspId;
    /**
     * Shared by the phone and code fields, so every edit in either one re-evaluates both buttons.
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void onInputChanged(CharSequence s, int start, int before, int count) {
            updateButtonState();
        }
    };

    @Override
    protected void initView() {
        // The layout must be set before the view lookups below, and initData relies on these views
        // being found.
        setContentView(R.layout.bind_phoneno_activity);
        toolBarView.setTitleTexts("返回", "绑定手机号", null);
        bindBackClick();
        etPhone = $(R.id.et_phone);
        etCode = $(R.id.et_code);
        tvPhone = $(R.id.tv_phone);
        tvTip = $(R.id.tv_tip);
        btnNext = $(R.id.btnNext);
        tvOperator = $(R.id.tv_dq);
        btnGetCheckCode = $(R.id.btn_getCheckCode);
    }
    @Override
    protected void initData() {
        Intent intent = getIntent();
        userNo = intent.getStringExtra("USER_NO");
        mspName = intent.getStringExtra("CHOOSE_MSP_NAME");
        mspId = intent.getStringExtra("MSP_ID");
        noticeType = intent.getStringExtra("NOTICE_TYPE");

        //获取需要绑定的手机号
        if (intent.hasExtra("MOBILE_TEL")) {
            String phone = intent.getStringExtra("MOBILE_TEL");
            if (!StringUtil.isEmpty(phone)) {
                this.phone = phone;
                etPhone.setVisibility(View.GONE);
                etPhone.setText(""+this.phone);
                tvPhone.setText(""+this.phone);
                tvPhone.setVisibility(View.VISIBLE);
                hasPresetPhone = true;
                btnGetCheckCode.setEnabled(true);
                tvTip.setText("");
            }
        }

        //如果已存在预置手机号，隐藏向右的箭头
        if (hasPresetPhone) {
            tvOperator.setText(""+mspName);
            tvOperator.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tvOperator.setOnClickListener(this);
            tvOperator.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right, 0);

            // Otherwise the first operator of the first zone in OperatorListActivity's static list
            // becomes the default; if that list or its first zone's subitems are null or empty,
            // mspId keeps the intent value, and an empty one leaves both buttons disabled.
            List<OperatorEntity. OperatorItem> operatorItems = OperatorListActivity.operatorItems;
            if(operatorItems != null && !operatorItems.isEmpty() && operatorItems.get(0).subitems != null && !operatorItems.get(0).subitems.isEmpty()) {
                //用第一个默认值
                mspId = operatorItems.get(0).subitems.get(0).msp_id;
                noticeType = operatorItems.get(0).subitems.get(0).notice_type;
                // A zone with exactly one subitem shows the zone name; a zone with several shows
                // the first operator's name.
                if(operatorItems.get(0).subitems.size() == 1) {
                    //只有地区名，没有运营商
                    tvOperator.setText(""+operatorItems.get(0).zone_name);
                } else {
                    tvOperator.setText(""+operatorItems.get(0).subitems.get(0).msp_name);
                }
            }
        }

        // Runs after mspId and noticeType are settled, since both the button state and the code
        // label depend on them.
        updateButtonState();
        updateCheckCodeText();

        // Each message 111 takes one second off the countdown and schedules the next. For example,
        // startCountdown(120) shows "120s", the first tick shows 119, and the 120th tick, about
        // 120 seconds later, reaches 0, re-enables the button and restores the SMS or voice label.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 111: {
                        countdown--;
                        if (countdown <= 0) {//重发
                            btnGetCheckCode.setEnabled(true);
                            String codeText = "";
                            if("2".equals(noticeType)) {
                                codeText = getResources().getString(R.string.check_code_yy);
                            } else {
                                codeText = getResources().getString(R.string.check_code_dx);
                            }
                            btnGetCheckCode.setText(codeText);
                        } else {
                            btnGetCheckCode.setText(countdown + "s后重新获取");
                            countdownHandler.sendEmptyMessageDelayed(111, 1000);
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Any noticeType other than "2", including null, gets the SMS label.
     */
    private void updateCheckCodeText() {
        if("2".equals(noticeType)) {
            btnGetCheckCode.setText(getText(R.string.check_code_yy));
        } else {
            btnGetCheckCode.setText(getText(R.string.check_code_dx));
        }
    }

    @Override
    protected void bindEvent() {
        contentResolver = getContentResolver();
        smsObserver = new SmsCodeObserver(new Handler(), etCode, this);
        contentResolver.registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

        btnGetCheckCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        etPhone.addTextChangedListener(textWatcher);
        etCode.addTextChangedListener(textWatcher);
    }

    /**
     * Both buttons are disabled when there is no preset phone and fewer than 4 characters typed,
     * or when no mspId is set. Otherwise get-code is enabled only outside a countdown, and next
     * only when the code has exactly 6 characters. For example, typed "1380" with mspId set and
     * code "12345" enables get-code and keeps next disabled.
     */
    private void updateButtonState() {
        String etPhoneText = etPhone.getText().toString();
        //既没预置手机号，又没输入手机号，则不能点击获取验证码
        if (!hasPresetPhone && etPhoneText.length() < 4) {
            btnNext.setEnabled(false);
            btnGetCheckCode.setEnabled(false);
            tvTip.setText("");
        } else if (StringUtil.isEmpty(mspId)) {//未选择地区
            btnNext.setEnabled(false);
            btnGetCheckCode.setEnabled(false);
            tvTip.setText("");
        }else {
            tvTip.setText("");
            if (countdown <= 0) {//非倒计时中
                btnGetCheckCode.setEnabled(true);
            }
            if (etCode.getText().toString().length() != 6) {
                btnNext.setEnabled(false);
            } else {
                btnNext.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The typed number and code are re-read and trimmed on every click, so each request uses
        // the current input.
        if(!hasPresetPhone) {
            phone = etPhone.getText().toString().trim();
        }
        checkCode = etCode.getText().toString().trim();

        switch (v.getId()) {
            case R.id.tv_dq:
                // The picker opens only outside a countdown, so the operator and notice type
                // cannot change while a code is pending.
                if(countdown <= 0) {//非倒计时中
                Intent intent = new Intent(this, OperatorListActivity.class);
                startActivityForResult(intent, 888);
                }

                break;

            case R.id.btn_getCheckCode:
                if(NetworkUtil.isNetworkAvailable()) {
                    // Voice codes need a language first; the early return stops a second menu from
                    // stacking on an open one.
                    if("2".equals(noticeType)) {
                        if(languageDialog != null && languageDialog.isShowing()) {
                            return;
                        }
                        // Cleared so that a dismissed menu leaves no stale language for
                        // requestCheckCode.
                        languageName = "";

                        final List<String> languageNames = new ArrayList<>();
                        // Menu entries come from the static language list held by
                        // VerifyMobileActivity, and the chosen position indexes back into the same
                        // list.
                        for (LanguageEntity.LanguageInfo info : VerifyMobileActivity.languages) {
                            languageNames.add(info.language_name);
                        }
                        languageDialog = DialogFactory.getInstance().showMenu(this, null, languageNames, new DialogCallback() {
                            @Override
                            public void onResult(int position) {
                                languageName = languageNames.get(position);

                                requestCheckCode();

                            }
                        });
                        languageDialog.setCanceledOnTouchOutside(true);
                    } else {
                        requestCheckCode();
                    }
                } else {
                    ToastUtil.showShort(BindPhoneNumActivity.this, R.string.network_unavailable);
                }
                break;

            case R.id.btnNext:
                if (NetworkUtil.isNetworkAvailable()) {
                    showProgressDialog("请稍候");
                    // The outcome arrives in onSuccess as result code 9 or in onFailure.
                    phoneService.checkVerificationCode(this,"1", phone, bizType,
                            checkCode);
                } else {
                    ToastUtil.showShort(this, R.string.network_unavailable);
                }
                break;
        }
    }

    /**
     * A typed number goes through checkTelBind first, and the code itself is requested in
     * onSuccess case 120. A preset number requests the code directly, except that a voice request
     * with an empty languageName does nothing and shows no progress dialog.
     */
    private void requestCheckCode() {
        if(!hasPresetPhone) {
            showProgressDialog("请稍候");
            phoneService.checkTelBind(this,  phone);
        } else if("2".equals(noticeType)) {//语音通知
            if(!StringUtil.isEmpty(languageName)) {
                showProgressDialog("请稍候");
                //获取语音验证码
                phoneService.getVerificationCode(this,
                        userNo,
                        noticeType, phone,
                        bizType,
                        mspId,
                        languageName);
            }
        } else {//短信
            showProgressDialog("请稍候");
            phoneService.getVerificationCode(this,
                    userNo,
                    noticeType, phone,
                    bizType,
                    mspId,
                    languageName);
        }
    }

    @Override
    public void onSuccess(int resultCode, String resultMsg, Object data) {
        // The progress dialog is dismissed for every result code before dispatching.
        super.onSuccess(resultCode, resultMsg, data);
        dismissProgressDialog();
        switch (resultCode) {
            case 8:// 获取验证码
                MapEntity map8 = (MapEntity) data;
                // On success the number that received the code is recorded for startCountdown; on
                // failure the server message is shown in tvTip.
                if (map8.isSuccess()) {
                    if(!hasPresetPhone) {
                        phoneNumber = etPhone.getText().toString().trim();
                    } else {
                        phoneNumber = phone;
                    }
                    startCountdown(120);

                } else {
                    tvTip.setText(map8.msg);
                }
                break;

            case 9://验证验证码
                MapEntity mapEntity = (MapEntity) data;
                // Only a success with at least one item proceeds; its first item's check_code and
                // sessionid are passed on with phone, userNo and mspId. The request code 0 leads
                // to the finish branch of onActivityResult.
                if (mapEntity.isSuccess() && mapEntity.items != null && !mapEntity.items.isEmpty()) {//验证码验证通过，返回session
                    Map<String, String> item = mapEntity.items.get(0);

                    String checkCode = item.get("check_code");
                    String sessionid = item.get("sessionid");
                    Intent it = new Intent(this, AddUserInformation.class);
                    it.putExtra("check_code", checkCode);
                    it.putExtra("sessionid", sessionid);
                    it.putExtra("phoneCode", phone);
                    it.putExtra("no", userNo);
                    it.putExtra("msp_id", mspId);
                    startActivityForResult(it, 0);
                } else {
                    ToastUtil.showShort(BindPhoneNumActivity.this, "验证码错误,请重新输入");
                }
                break;

            case 120:
                BaseEntity baseEntity = (BaseEntity) data;
                // After the binding check succeeds, this follows the same voice-or-SMS branching
                // as the preset path of requestCheckCode.
                if(baseEntity.isSuccess()) {
                    if("2".equals(noticeType)) {//语音通知
                        if(!StringUtil.isEmpty(languageName)) {
                            showProgressDialog("请稍候");
                            //获取语音验证码
                            phoneService.getVerificationCode(this,
                                    userNo,
                                    noticeType, phone,
                                    bizType,
                                    mspId,
                                    languageName);
                        }
                    } else {
                        showProgressDialog("请稍候");
                        phoneService.getVerificationCode(this,
                                userNo,
                                noticeType, phone,
                                bizType,
                                mspId,
                                languageName);
                    }
                } else {
                    ToastUtil.showShort(BindPhoneNumActivity.this, baseEntity.msg);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request 888 applies the chosen operator, and the label
        // refreshes only outside a countdown because the handler restores it from the new
        // noticeType when the countdown ends. Any other request code finishes this activity with
        // RESULT_OK.
        if (RESULT_OK == resultCode) {
            if (requestCode == 888 ) {
                if(data != null) {
                    mspId = data.getStringExtra("msp_id");
                    tvOperator.setText(""+data.getStringExtra("name"));
                    noticeType = data.getStringExtra("notice_type");
                    if(countdown <= 0) {//非倒计时中
                        updateCheckCodeText();
                    }
                }
            } else {
                setResult(RESULT_OK,null);
                finish();
            }
        }
    }

    @Override
    public void onFailure(int resultCode, String error_msg) {
        super.onFailure(resultCode, error_msg);
        dismissProgressDialog();
        ToastUtil.showLong(this, "网络错误");
    }
    @Override
    protected void onDestroy() {
        // Pending countdown messages are removed so the handler stops updating views of a
        // destroyed activity, and the observer registered in bindEvent is released.
        super.onDestroy();
        countdownHandler.removeMessages(111);
        contentResolver.unregisterContentObserver(smsObserver);
    }

    /**
     * 倒计时
     */
    private void startCountdown(int time) {
        // Only a start value of 120 stores the code time for phoneNumber and bizType in
        // AppSettings.
        countdown = time;
        if (countdown == 120) {//首次点击获取验证码
            AppSettings.getInstance().setSaveCodeTime(phoneNumber, bizType);
        }

        btnGetCheckCode.setEnabled(false);
        btnGetCheckCode.setText(countdown + "s后重新获取");
        // Pending ticks are cleared first so a repeated start never runs two countdowns at once.
        countdownHandler.removeMessages(111);
        countdownHandler.sendEmptyMessageDelayed(111, 1000);
    }
}
