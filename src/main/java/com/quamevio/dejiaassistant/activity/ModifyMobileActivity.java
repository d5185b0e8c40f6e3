/*
 * Binds a new mobile number to the signed-in account. Text watchers keep the code button usable
 * only once an operator (mspId) is known and the number has at least four characters. Submit
 * additionally needs the code and, for user type "1", the ID card. Tapping the code button calls
 * checkTelBind, after a language pick when noticeType is "2". Replies arrive in onSuccess keyed by
 * a numeric flag: a successful 120 requests the code, 8 starts a 120-second countdown, 9 yields a
 * check_code and sessionid passed with the old pair to bindTel, and 57 saves the number and
 * finishes.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.LanguageEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.OperatorEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SmsCodeObserver;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 绑定新手机号
 */
public class ModifyMobileActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * The three inputs feed afterTextChanged, which re-reads all of them on every edit.
     */
    private EditTextWithDel idCardInput, mobileInput, checkCodeInput;
    private TextView checkCodeButton;
    private LinearLayout identityCardLayout;
    private Button submitButton;

    /**
     * Snapshots refreshed by afterTextChanged; onClick and onSuccess read these, not the views.
     */
    private String idCard,  checkCode;
    /**
     * Extras from the launching Intent, passed unchanged to bindTel alongside the new check_code
     * and sessionid.
     */
    String oldCheckCode,oldSessionId;
    /**
     * Seconds left before another code may be requested; 0 or less means idle, and it also blocks
     * operator changes in onClick.
     */
    private int countdown;
    TextView carTypeView,operatorView;

    /**
     * identityType is fixed at "4" for both the code request and its verification;
     * selectedLanguage is reset to "" each time the language menu opens.
     */
    String mobile,mspId,identityType = "4",selectedLanguage;
    /**
     * boundMobile is the trimmed number captured when a code was sent, used as the key for
     * setSaveCodeTime; noticeType "2" selects the language-menu path.
     */
    String boundMobile,noticeType;
    private Handler handler;

    private ContentObserver smsObserver;
    private ContentResolver contentResolver;

    Dialog dialog;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_modify_bindmobile);
        idCardInput = $(R.id.et_idcard);
        mobileInput = $(R.id.et_mobile);
        checkCodeInput = $(R.id.et_checkcode);
        checkCodeButton = $(R.id.tv_get_checkcode);
        submitButton = $(R.id.btn_submit);
        carTypeView = $(R.id.tv_car_type);
        operatorView = $(R.id.tv_dq);
        identityCardLayout = findViewById(R.id.ll_identity_card);
        // The ID card row is hidden for user type "2"; afterTextChanged only demands an ID card
        // for user type "1".
        identityCardLayout.setVisibility(AppSettings.getInstance().getUserType().equals("2")?View.GONE:View.VISIBLE);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        oldCheckCode  = intent.getStringExtra("old_check_code");
        oldSessionId = intent.getStringExtra("old_sessionid");

       // Preselects the first sub-operator of the first zone from the static list held by
       // OperatorListActivity. If the list or its first subitems is empty, mspId stays unset and
       // both buttons remain disabled.
       List<OperatorEntity.OperatorItem>operatorItems = OperatorListActivity.operatorItems;
       if(operatorItems != null && !operatorItems.isEmpty() && operatorItems.get(0).subitems != null && !operatorItems.get(0).subitems.isEmpty() ){
           mspId =  operatorItems.get(0).subitems.get(0).msp_id;
           noticeType = operatorItems.get(0).subitems.get(0).notice_type;
           refreshCheckCodeButton();
           // A zone with a single sub-operator is labelled by zone name, otherwise by the first
           // sub-operator's name.
           if(operatorItems.get(0).subitems.size() == 1){
               operatorView.setText(""+operatorItems.get(0).zone_name);
           }else{
               operatorView.setText(""+operatorItems.get(0).subitems.get(0).msp_name);
           }
       }

        // Tick loop for message 111: each tick lowers countdown by one and reschedules itself 1 s
        // later. For example, startCountdown(120) shows "119s后重新获取" after the first second. At 0
        // the button is re-enabled with its noticeType-specific label.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 111:
                        countdown--;
                        if (countdown <= 0) {
                            checkCodeButton.setEnabled(true);
                            String checkCodeTip = "2".equals(noticeType)?getResources().getString(R.string.check_code_yy):getResources().getString(R.string.check_code_dx);
                            checkCodeButton.setText(checkCodeTip);
                        } else {
                            checkCodeButton.setText(countdown + "s后重新获取");
                            handler.sendEmptyMessageDelayed(111, 1000);
                        }
                        break;
                }
            }
        };

        contentResolver = getContentResolver();
        smsObserver = new SmsCodeObserver(new Handler(),
                checkCodeInput,this);
        contentResolver.registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

        // Both buttons start disabled; only afterTextChanged turns them on.
        submitButton.setEnabled(false);
        checkCodeButton.setEnabled(false);
    }

    @Override
    protected void bindEvent() {
        operatorView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);

        idCardInput.addTextChangedListener(this);
        mobileInput.addTextChangedListener(this);
        checkCodeInput.addTextChangedListener(this);

        // Maps card type "1"–"4" to a document label; any other value leaves the view's layout
        // text.
        String cardType = AppSettings.getInstance().getCardType();
        if("1".equals(cardType)){
             carTypeView.setText("身份证");
        } else if("2".equals(cardType)){
            carTypeView.setText("护照");
        }else if("3".equals(cardType)){
            carTypeView.setText("台胞证");
        }else if("4".equals(cardType)){
            carTypeView.setText("返乡证");
        }
    }

    /**
     * Called whenever noticeType changes so the idle label matches the delivery type.
     */
    private void refreshCheckCodeButton(){
        if("2".equals(noticeType)){
            checkCodeButton.setText(getText(R.string.check_code_yy));
        }else{
            checkCodeButton.setText(getText(R.string.check_code_dx));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_checkcode:
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showShort(ModifyMobileActivity.this, R.string.network_unavailable);
                    return;
                }
                // With noticeType "2", the phone check is deferred until a language is picked. The
                // showing-dialog guard stops a second menu stacking on repeated taps. Dismissing
                // the menu sends nothing.
                if("2".equals(noticeType)){
                    if(dialog == null || !dialog.isShowing()) {
                        selectedLanguage = "";
                        final List<String> languageNames = new ArrayList<>();
                        // Menu entries come from the static VerifyMobileActivity.languages; the
                        // chosen index maps back to a name through languageNames.
                        for(LanguageEntity.LanguageInfo languageInfo : VerifyMobileActivity.languages){
                            languageNames.add(languageInfo.language_name);
                        }
                         dialog = DialogFactory.getInstance().showMenu(ModifyMobileActivity.this, null,languageNames, new DialogCallback() {
                            @Override
                            public void onResult(int optionIndex) {
                                selectedLanguage = languageNames.get(optionIndex);
                                showProgressDialog(getString(R.string.waitting));
                                ApiManager.getInstance().getMemberApi().checkTelBind(ModifyMobileActivity.this, mobile);
                            }
                        });
                        dialog.setCanceledOnTouchOutside(true);
                    }
                }else{
                    showProgressDialog(getString(R.string.waitting));
                    ApiManager.getInstance().getMemberApi().checkTelBind(ModifyMobileActivity.this, mobile);
                }
                break;
            case R.id.btn_submit:
                if(!NetworkUtil.isNetworkAvailable()){
                    ToastUtil.showShort(ModifyMobileActivity.this,R.string.network_unavailable);
                    return;
                }
                showProgressDialog(getString(R.string.waitting),false);
                // Verifies the typed code with type "1" before binding; a flag-9 reply carries the
                // pieces bindTel needs.
                ApiManager.getInstance().getMemberApi().checkVerificationCode(ModifyMobileActivity.this,"1",mobile, identityType,checkCode);
                break;
            case R.id.tv_dq:
                // Operator changes are ignored while a countdown runs; request code 888 is matched
                // in onActivityResult.
                if(countdown <= 0){
                    Intent listIntent = new Intent(ModifyMobileActivity.this,OperatorListActivity.class);
                    startActivityForResult(listIntent, 888);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Worked case: mobile "123" fails the length check, so both buttons are disabled. Mobile
        // "13800" with mspId set and countdown 0 enables the code button; submit then also waits
        // for a code and, for user type "1", an ID card.
        idCard = idCardInput.getText().toString();
        mobile = mobileInput.getText().toString();
        checkCode = checkCodeInput.getText().toString();
        if(StringUtil.isEmpty(mspId)){
            submitButton.setEnabled(false);
            checkCodeButton.setEnabled(false);
            return;
        }
        if(StringUtil.isEmpty(mobile) || mobile.length() < 4){
            submitButton.setEnabled(false);
            checkCodeButton.setEnabled(false);
            return;
        }

        // Keeps the code button disabled during a running countdown even as the text changes.
        checkCodeButton.setEnabled(countdown <=0);
        if ((TextUtils.isEmpty(idCard) && AppSettings.getInstance().getUserType().equals("1")) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(checkCode)) {
            submitButton.setEnabled(false);
        }else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onSuccess(int flag, String msg, Object data) {
        super.onSuccess(flag, msg, data);
        dismissProgressDialog();
        // On a successful 120 reply the code is requested. On the voice path with no language
        // chosen, nothing further happens.
        if(120 == flag){
            BaseEntity baseEntity = (BaseEntity)data;
            if(baseEntity.isSuccess()){
                // 语音验证码需先选择语言
                if("2".equals(noticeType) && StringUtil.isEmpty(selectedLanguage)) {
                }else{
                    showProgressDialog(getString(R.string.waitting),false);
                    // selectedLanguage is "" on the text path because it is only set by the
                    // language menu.
                    ApiManager.getInstance().getMemberApi().getVerificationCode(ModifyMobileActivity.this, AppSettings.getInstance().getUserInfo().getUserNo(), noticeType, mobile, identityType, mspId,selectedLanguage);
                }
            }else{
                ToastUtil.showShort(ModifyMobileActivity.this, baseEntity.msg);
            }
        } else if (8 == flag) {
            MapEntity baseEntity = (MapEntity)data;
            if (baseEntity.isSuccess()) {
                // Reads the field rather than the mobile snapshot, trimmed, as the key for the
                // saved code time.
                boundMobile = mobileInput.getText().toString().trim();
                startCountdown(120);
            } else {
                ToastUtil.showShort(ModifyMobileActivity.this, baseEntity.msg);
            }
        } else if (9 == flag) {
            // Flag 9 needs items[0] with both check_code and sessionid. A missing value gives a
            // toast, while a null first item returns silently.
            if(data != null) {
                MapEntity resp = (MapEntity) data;
                if (resp.isSuccess()) {
                    if (resp.items != null && !resp.items.isEmpty()) {
                        Map<String, String> userInfo = resp.items.get(0);
                        if (userInfo == null) {
                            return;
                        }
                        String checkCode = userInfo.get("check_code");
                        String sessionId = userInfo.get("sessionid");
                        if (StringUtil.isEmpty(checkCode) || StringUtil.isEmpty(sessionId)) {
                            ToastUtil.showShort(ModifyMobileActivity.this, R.string.check_code_error);
                            return;
                        }
                        showProgressDialog(getString(R.string.waitting), false);
                        // Sends both the old verification pair from the Intent and the new pair
                        // just received.
                        ApiManager.getInstance().getMemberRecordApi().bindTel(ModifyMobileActivity.this, oldCheckCode, oldSessionId, checkCode, sessionId, idCard, mobile, mspId);
                    }
                } else {
                    ToastUtil.showShort(ModifyMobileActivity.this, resp.msg);
                }
            }else{
                ToastUtil.showShort(ModifyMobileActivity.this, "服务器异常");
            }
        }else if(57 == flag){
            BaseEntity baseEntity = (BaseEntity)data;
            if(baseEntity.isSuccess()){
                // Updates the cached profile before finishing, then refreshes account data
                // asynchronously through the static loader.
                AppSettings.getInstance().getUserInfo().setMobile(mobile);
                ToastUtil.showShort(ModifyMobileActivity.this, "成功绑定新手机号");
                loadAccountInfo();
                finish();
            }else{
                ToastUtil.showShort(ModifyMobileActivity.this, baseEntity.msg);
            }
        }
    }

    @Override
    public void onFailure(int flag, String msg) {
        super.onFailure(flag, msg);
        dismissProgressDialog();
        // Flag 8 gets a "code request failed" toast and every other flag a "verification failed"
        // toast; the progress dialog is dismissed either way.
        if (flag == 8) {
            ToastUtil.showShort(ModifyMobileActivity.this,  "获取验证码失败");
        }else{
            ToastUtil.showShort(ModifyMobileActivity.this,  "验证失败");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 888 with non-null data replaces the operator. Button
        // enablement is not recalculated until the next text edit.
        if(RESULT_OK == resultCode && requestCode == 888){
            if(data != null){
                mspId = data.getStringExtra("msp_id");
                operatorView.setText(data.getStringExtra("name"));
                noticeType = data.getStringExtra("notice_type");
                refreshCheckCodeButton();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the handler stops updating the destroyed views.
        handler.removeMessages(111);
        contentResolver.unregisterContentObserver(smsObserver);
    }

    private void startCountdown(int countdown) {
        this.countdown = countdown;
        // The only caller passes 120, so the send time is recorded on every fresh countdown.
        if(this.countdown == 120){
            AppSettings.getInstance().setSaveCodeTime(boundMobile, identityType);
        }
        checkCodeButton.setEnabled(false);
        checkCodeButton.setText(this.countdown + "s后重新获取");
        // Clearing queued ticks first keeps a single tick chain; two chains would count down twice
        // per second.
        handler.removeMessages(111);
        handler.sendEmptyMessageDelayed(111, 1000);
    }

    /**
     * Static, fire-and-forget refresh of the cached profile after binding; failures are ignored.
     */
    public static void loadAccountInfo(){
        ApiManager.getInstance().getMemberApi().updateMyInfo(new RequestCallback() {
            @Override
            public void onSuccess(int flag, String msg, Object data) {
                if(data != null){
                    MapEntity entity = (MapEntity)data;
                    if(entity .isSuccess()){
                        if(entity.items != null && !entity.items.isEmpty()) {
                            Map<String,String> items = entity.items.get(0);
                            String mspId = items.get("msp_id");
                            String mspName = items.get("choose_msp_name");
                            String noticeType  = items.get("notice_type");
                            String isComplainShow = items.get("is_complain_show");
                            String isFamousShow = items.get("is_famous_show");
                            String isShowFund = items.get("is_show_fund");

                            AppSettings.UserInfo2 userInfo = AppSettings.getInstance().getUserInfo();
                            // msp_id, choose_msp_name and notice_type are copied even when absent.
                            // The three show flags below only overwrite when non-empty, so earlier
                            // values survive.
                            userInfo.setMspId(mspId);
                            userInfo.setChooseMspName(mspName);
                            userInfo.setNoticeType(noticeType);
                            if(!StringUtil.isEmpty(isComplainShow)){
                                userInfo.setComplainShow(isComplainShow);
                            }
                            if(!StringUtil.isEmpty(isShowFund)){
                                userInfo.setShowFund(isShowFund);
                            }
                            if(!StringUtil.isEmpty(isFamousShow)){
                                userInfo.setFamousShow(isFamousShow);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int flag, String msg) {

            }
        });
    }
}
