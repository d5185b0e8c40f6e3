/*
 * Verifies the user's stored mobile number with a code sent either as SMS or by voice, then routes
 * onward according to the "key_type" extra. initData reads the notice type, token and mobile from
 * AppSettings, builds the tip text and creates the countdown handler. bindEvent wires the buttons,
 * enables submit only for a 6-character code, registers an SMS content observer and restores any
 * remaining countdown. A get-code click (after a language menu on the voice path) leads to
 * requestCheckCode; reply code 8 starts a 120-second countdown. Submit sends
 * checkVerificationCode; reply code 9 must carry check_code and sessionid, which are forwarded to
 * password reset, mobile change or back to the caller.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberApi;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.AppSettings.UserInfo2;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.LanguageEntity;
import com.quamevio.dejiaassistant.entity.LanguageEntity.LanguageInfo;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.SmsCodeObserver;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VerifyMobileActivity extends BaseActivity implements View.OnClickListener {
    private EditText checkCodeInput;
    private TextView getCodeButton;
    private Button submitButton;
    private MemberApi api;

    private ContentResolver resolver;
    private ContentObserver smsObserver;

    /**
     * "2" selects the voice path, with its language menu and button text; any other value takes
     * the SMS path.
     */
    String codeType;
    String verifyToken;
    /**
     * Seconds left before another code can be requested; 120 is a full wait.
     */
    private int countdown;
    private Handler countdownHandler;

    private TextView tipsView;
    private SpannableString tipsText;
    private String mobile;
    private String keyType;
    /**
     * 得到认证码的所有语言
     */
    public static List<LanguageEntity.LanguageInfo> languages = new ArrayList<LanguageEntity.LanguageInfo>();
    Dialog languageDialog;
    String selectedLanguage;

    public VerifyMobileActivity() {
        // The API is fetched once at construction and reused for every code request and check.
        api = ApiManager.getInstance().getMemberApi();
    }

    protected void initView() {
        setContentView(R.layout.activity_verify_mobile);

        tipsView = $(R.id.tv_tips);
        getCodeButton = $(R.id.tv_get_checkcode);
        checkCodeInput = $(R.id.et_checkcode);
        submitButton = $(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        loadLanguages();
        codeType = AppSettings.getInstance().getUserInfo().getNoticeType();
        verifyToken = AppSettings.getInstance().getUserInfo().getMspId();

        updateGetCodeText();
        Intent intent = this.getIntent();
        keyType = intent.getStringExtra("key_type");
        mobile = AppSettings.getInstance().getUserInfo().getMobile();
        tipsText = new SpannableString("请输入" + mobile + "收到的验证码");
        // The span runs from index 3, just after the three-character prefix, to just before the
        // six-character suffix, so only the mobile number is coloured. For an 11-digit number that
        // is [3, 14).
        tipsText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_gray_4)), 3,
                tipsText.length() - "收到的验证码".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(tipsText);

        // Each message 111 is one tick: it decrements countdown and reschedules itself one second
        // later until countdown reaches 0.
        countdownHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 111:
                    countdown--;

                    // 倒计时结束
                    if (countdown <= 0) {
                        // At zero the button is re-enabled and its text restored to match
                        // codeType, and no further tick is queued.
                        getCodeButton.setEnabled(true);
                        String normalText = "2".equals(codeType) ? getResources().getString(R.string.check_code_yy):getResources().getString(R.string.check_code_dx);
                        getCodeButton.setText(normalText);
                        return;
                    }

                    getCodeButton.setText(countdown + "s后重新获取");
                    countdownHandler.sendEmptyMessageDelayed(111, 1000);
                    break;
                }
            }

        };

    }

    /**
     * 加载认证码的所有语言
     */
    public synchronized static void loadLanguages() {
        // Defaults are added only when the list is empty. The server request is sent on every
        // call, though, and a non-empty reply replaces the static reference asynchronously. A
        // dialog opened before that reply therefore lists the defaults.
        if (languages.isEmpty()) {
            languages.clear();
            languages.add(new LanguageEntity.LanguageInfo("普通话"));
            languages.add(new LanguageEntity.LanguageInfo("广东话"));
            languages.add(new LanguageEntity.LanguageInfo("英语"));
        }
            Logger.logDebug("xxx", "语言用本地数据");
        ApiManager.getInstance().getMemberApi().getLanguageChoices(new RequestCallback() {

            @Override
            public void onFailure(int httpcode, String msg) {
            }

            @Override
            public void onSuccess(int httpcode, String msg, Object o) {
                if (o == null) {
                    return;
                }
                LanguageEntity languageEntity = (LanguageEntity) o;
                if (languageEntity.items != null && languageEntity.items.size() > 0) {
                    Logger.logDebug("xxx", "语言用网络");
                    languages = languageEntity.items;
                }
            }
        });

    }

    @Override
    protected void bindEvent() {
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        checkCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String currentPwd = checkCodeInput.getText().toString().trim();
                // Submit is enabled only when the trimmed input is exactly 6 characters long.
                submitButton.setEnabled(!TextUtils.isEmpty(currentPwd) && currentPwd.length() == 6);
            }
        });
        submitButton.setEnabled(false);
        // 注册监听类
        resolver = this.getContentResolver();
        smsObserver = new SmsCodeObserver(new Handler(), checkCodeInput, this);
        resolver.registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

        // Resumes a countdown still running from an earlier request for this mobile and key type;
        // see computeCountdown.
        computeCountdown();
        if (countdown != 120) {
        }
    }

    // 更新获取认证码文本
    private void updateGetCodeText() {
        if ("2".equals(codeType)) {
            getCodeButton.setText(getText(R.string.check_code_yy));
        } else {
            getCodeButton.setText(getText(R.string.check_code_dx));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            if (!NetworkUtil.isAvailable()) {
                ToastUtil.showShort(this, R.string.network_unavailable);
                break;
            }

            String checkCode = checkCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(checkCode)) {
                ToastUtil.showShort(this, R.string.check_code_empty);
                break;
            }

            // The progress dialog is dismissed in onSuccess or onFailure; onSuccess treats code 9
            // as this check's reply.
            showProgressDialog(getString(R.string.waitting));
            UserInfo2 userInfo = AppSettings.getInstance().getUserInfo();
            api.checkVerificationCode(this, "1", userInfo.getMobile(), keyType, checkCode);

            break;
        case R.id.tv_get_checkcode:
            // 接收语音
            if ("2".equals(codeType)) {
                // 存在弹窗不再弹重复
                if (languageDialog != null && languageDialog.isShowing()) {
                    return;
                }
                // Cleared so that closing the menu without a choice cannot reuse an earlier
                // language; requestCheckCode skips the voice request while it is empty.
                selectedLanguage = "";
                final List<String> names = new ArrayList<String>();
                for (LanguageInfo item : languages) {
                    names.add(item.language_name);
                }
                // The index returned by the menu maps into names, which was built in the same
                // order as languages.
                languageDialog = DialogFactory.getInstance().showMenu(this, null, names, new DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        selectedLanguage = names.get(which);
                        requestCheckCode();
                    }

                });
                languageDialog.setCanceledOnTouchOutside(true);
            } 
            // 接收短信
            else {
                requestCheckCode();
            }

            break;
        }
    }
    
    /**
     * 请求认证码
     */
    private void requestCheckCode() {
        if (!NetworkUtil.isAvailable()) {
            ToastUtil.showShort(this, R.string.network_unavailable);
        } else if ("2".equals(codeType)) {
            // On the voice path nothing is sent and no message is shown unless a language was
            // chosen.
            if (!StringUtil.isEmpty(selectedLanguage)) {
                showProgressDialog(getString(R.string.waitting));
                UserInfo2 userInfo = AppSettings.getInstance().getUserInfo();
                api.getVerificationCode(this, userInfo.getUserNo(), codeType, userInfo.getMobile(), keyType, verifyToken, selectedLanguage);
            }
        } else {

            showProgressDialog(getString(R.string.waitting));
            UserInfo2 userInfo = AppSettings.getInstance().getUserInfo();
            // The SMS path passes selectedLanguage unchanged: null if no menu was ever shown, or
            // "" after an earlier voice menu.
            api.getVerificationCode(this, userInfo.getUserNo(), codeType, userInfo.getMobile(), keyType, verifyToken, selectedLanguage);
        }

    }

    @Override
    public void onSuccess(int httpcode, String message, Object result) {
        super.onSuccess(httpcode, message, result);
        dismissProgressDialog();
        switch (httpcode) {

        case 8:
            MapEntity mapEntity = (MapEntity) result;
            if (mapEntity.isSuccess()) {
                // A full 120-second start also records the request time, which computeCountdown
                // uses to resume after the screen is reopened.
                startCountdown(120);
            } else {
                ToastUtil.showShort(this, mapEntity.msg);
            }

            break;
        case 9:

            mapEntity = (MapEntity) result;
            String checkCode = null;
            String sessionid = null;
            if (mapEntity.isSuccess() && mapEntity.items != null && !mapEntity.items.isEmpty()){
                Map<String, String> entity = mapEntity.items.get(0);
                if (entity != null) {

                    // sid数据返回正常
                    checkCode = entity.get("check_code");
                    sessionid = entity.get("sessionid");
                }
            }

            // Both values must be non-empty; a reply that failed, had no items or lacked either
            // key ends with the same error toast.
            if (!StringUtil.isNotEmpty(checkCode) || !StringUtil.isNotEmpty(sessionid)) {
                ToastUtil.showShort(this, R.string.check_code_error);
                break;
            }

            Intent intent = new Intent();
            intent.putExtra("check_code", checkCode);
            intent.putExtra("sessionid", sessionid);
            // "2" opens password reset with type 1 and "7" with type 2, each waiting for a result.
            // "4" hands the old code and session to ModifyMobileActivity and closes without a
            // result. Any other key type returns the extras to the caller with RESULT_OK.
            if ("2".equals(keyType)) {
                intent.setClass(this, ResetPwdActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 0);
            } else if ("7".equals(keyType)) {
                intent.setClass(this, ResetPwdActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 1);
            } else if ("4".equals(keyType)) { // 手机号码变更

                Intent mobileIntent = new Intent(this, ModifyMobileActivity.class);
                mobileIntent.putExtra("old_check_code", checkCode);
                mobileIntent.putExtra("old_sessionid", sessionid);

                startActivity(mobileIntent);
                finish();
            } else {
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored: an OK result from either password reset closes this screen
		// and passes RESULT_OK back to the caller.
		if(RESULT_OK == resultCode){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
    public void onFailure(int httpcode, String msg) {
        super.onFailure(httpcode, msg);
        dismissProgressDialog();
        // Code 8 is the code request and code 9 the code check; any other failure gets a generic
        // network-error toast.
        switch (httpcode) {
        case 8:
            ToastUtil.showShort(this, R.string.get_code_error);
            break;
        case 9:
            ToastUtil.showShort(this, R.string.check_code_error);
            break;
        default:
            ToastUtil.showShort(this, R.string.network_error);
            break;
        }
    }

    // 计算剩余时间
    private void computeCountdown() {
        long saveTime = AppSettings.getInstance().getSaveCodeTime(mobile, keyType);
        long currentTime = System.currentTimeMillis();

        // 距离上次获取认证码还在2分钟内
        long diff = 120000 - (currentTime - saveTime);
        if (diff > 0 && diff <= 120000) {
            countdown = (int) (diff / 1000);
        } else {
            countdown = 120;
        }
    }

    // 开始倒计时
    private void startCountdown(int countdownSeconds) {
        countdown = countdownSeconds;
        // Only a full countdown records the time, so a resumed partial countdown does not restart
        // the saved window.
        if (countdown == 120) {
            AppSettings.getInstance().setSaveCodeTime(mobile, keyType);
        }
        tipsView.setText(tipsText);
        getCodeButton.setEnabled(false);
        getCodeButton.setText(countdown + "s后重新获取");
        // Removing pending ticks first keeps a restart from running two countdown chains at once.
        countdownHandler.removeMessages(111);
        countdownHandler.sendEmptyMessageDelayed(111, 1000);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countdownHandler.removeMessages(111);
        // Relies on bindEvent having set resolver and smsObserver before the activity is
        // destroyed.
        resolver.unregisterContentObserver(smsObserver);
    }
}
