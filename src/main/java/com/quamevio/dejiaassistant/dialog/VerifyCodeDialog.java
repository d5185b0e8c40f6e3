/*
 * Collects a six-digit verification code and hands it to VerifyCodeListener.onConfirm without
 * checking it; for users where CommonUtils.isUserTypeOne() holds, it also collects a six-digit
 * payment password. The get-code button requests a code from the member API for the order. On the
 * SMS channel it requests directly; when channel is "2", it first has the user pick a language
 * from the list loaded by VerifyMobileActivity. This dialog is the request callback: a successful
 * reply starts a 120-step countdown driven by Handler messages to itself and highlights the phone
 * number in the tip line. A text watcher re-checks both inputs on each edit to enable the confirm
 * button.
 */
package com.quamevio.dejiaassistant.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.LanguageEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证码弹窗
 */
public class VerifyCodeDialog extends BaseDialog implements Handler.Callback, View.OnClickListener, RequestCallback {


    private TextView payPwdInput;
    private TextView codeInput;
    private TextView getCodeButton;
    private TextView leftButton;
    private TextView rightButton;
    private Dialog waitDialog = null;
    private VerifyCodeListener listener;
    /**
     * The order the code is requested for; when it is empty, the get-code button does nothing.
     */
    private String orderId;
    Handler handler;
    /**
     * Seconds left before another code may be requested; set to 120 in onCreate and again after
     * each finished countdown.
     */
    int countdown;
    String sessionId;
    /**
     * Read from user info at construction; "2" selects the voice flow with a language menu, and
     * any other value selects SMS.
     */
    String channel;
    /**
     * True shows identity-verification titles and lets Back close without asking; false is the
     * payment flow, which asks for confirmation first. The three-argument constructor leaves it
     * false.
     */
    boolean verifyMode;
    private TextView tipView;


    private String phone;

    /**
     * Kept so that another tap on the get-code button while the language menu is open does not
     * open a second one.
     */
    Dialog langDialog;
    /**
     * Language sent with the code request; it is only assigned in the voice branch, so the SMS
     * request passes whatever value it already holds.
     */
    String selectedLang;
    private TextView titleView;
    private LinearLayout payPwdLayout;


    public VerifyCodeDialog(Context context, VerifyCodeListener listener, String orderId, boolean verifyMode) {
        super(context, R.style.translucentDialog);
        this.listener = listener;
        this.orderId = orderId;
        this.verifyMode = verifyMode;
        channel = AppSettings.getInstance().getUserInfo().getVerifyChannel();
    }

    public VerifyCodeDialog(Context context, VerifyCodeListener listener, String orderId) {
        super(context, R.style.translucentDialog);
        this.listener = listener;
        this.orderId = orderId;
        channel = AppSettings.getInstance().getUserInfo().getVerifyChannel();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verification);
        // The session id and phone are read once here and reused in every code request.
        sessionId = AppSettings.getInstance().getUserInfo().getSessionId();
        payPwdInput = findViewById(R.id.et_pay_pwd);
        codeInput = findViewById(R.id.et_code);
        getCodeButton = findViewById(R.id.tv_get_code);
        leftButton = findViewById(R.id.btn_choose_left);
        rightButton = findViewById(R.id.btn_choose_right);
        titleView = findViewById(R.id.tv_title);
        tipView = findViewById(R.id.tv_tip);

        payPwdLayout = findViewById(R.id.ll_pay_password);
        payPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);


        if (verifyMode) {
            titleView.setText("验证身份");
            rightButton.setText("确认");
        } else {
            titleView.setText("支付确认");
            rightButton.setText("确认支付");
        }
        // The handler's callback is this dialog, so delayed messages land in handleMessage on the
        // thread that created it.
        handler = new Handler(this);
        phone = AppSettings.getInstance().getUserInfo().getPhone();
        // 电话验证码的语言菜单用到
        VerifyMobileActivity.loadLanguages();

        updateCodeButton();

        // Primed so the first successful reply counts down from 120.
        countdown = 120;
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        codeInput.addTextChangedListener(textWatcher);
        payPwdInput.addTextChangedListener(textWatcher);
        // Sets the enabled state before any typing happens.
        updateConfirmButton();


        // The password row is visible only for user type one, matching the extra length check in
        // updateConfirmButton.
        payPwdLayout.setVisibility(CommonUtils.isUserTypeOne() ? View.VISIBLE : View.GONE);

    }

    private void updateCodeButton() {
        if ("2".equals(channel)) {
            getCodeButton.setText(MyApplication.getInstance().getText(R.string.check_code_yy));
        } else {
            getCodeButton.setText(MyApplication.getInstance().getText(R.string.check_code_dx));
        }
    }


    /**
     * Counts trimmed characters: user type one needs exactly six in both the code and password
     * fields, other users only six in the code. For example, code "123456" with password "12345"
     * keeps confirm disabled for type one but enables it for other users.
     */
    private void updateConfirmButton() {
        if (CommonUtils.isUserTypeOne()) {
            int codeLength = codeInput.getText().toString().trim().length();
            int pwdLength = payPwdInput.getText().toString().trim().length();
            rightButton.setEnabled(codeLength == 6 && pwdLength == 6 ? true : false);

        } else {
            int codeLength = codeInput.getText().toString().trim().length();
            rightButton.setEnabled(codeLength == 6 ? true : false);
        }

    }


    @Override
    public void onBackPressed() {


        // In verifyMode Back closes straight away. The payment flow asks first and dismisses only
        // on a positive answer. Neither path informs the listener.
        if (verifyMode) {
            dismiss();
        } else {
            DialogFactory.getInstance().showMessage(getContext(), null, "确认取消支付", new DialogCallback() {
                @Override
                public void onResult(int args) {
                    if (DialogInterface.BUTTON_POSITIVE == args) {
                        VerifyCodeDialog.this.dismiss();
                    }
                }
            });
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose_left:
                onBackPressed();
                break;
            case R.id.btn_choose_right:
                // Passes the trimmed code and the untrimmed password; this handler does not
                // dismiss the dialog.
                if (listener != null) {
                    String code = codeInput.getText().toString().trim();
                    String pay = payPwdInput.getText().toString();
                    listener.onConfirm(code, pay);
                }
                break;

            case R.id.tv_get_code:
                if (StringUtil.isEmpty(orderId)) {
                    return;
                }
                if ("2".equals(channel)) {
                    //电话验证码，选择语言
                    if (langDialog != null && langDialog.isShowing()) {
                        return;
                    }
                    selectedLang = "";
                    // Menu entries follow the order of VerifyMobileActivity.languages, so the
                    // index the menu reports maps back through names.
                    List<String> names = new ArrayList<String>();
                    for (LanguageEntity.LanguageInfo info : VerifyMobileActivity.languages) {
                        names.add(info.language_name);
                    }

                    langDialog = DialogFactory.getInstance().showMenu(getContext(), null, names, new DialogCallback() {
                        @Override
                        public void onResult(int args) {
                            // The request sends the chosen language's display name, not an index.
                            selectedLang = names.get(args);
                            //将所选语言发送服务器获取电话验证码
                            showWaitDialog();
                            ApiManager.getInstance().getMemberApi().getVerificationCode(VerifyCodeDialog.this,
                                    AppSettings.getInstance().getUserInfo().getUserId(),
                                    channel, phone, orderId, sessionId, selectedLang);
                        }
                    });
                    langDialog.setCanceledOnTouchOutside(true);
                } else {
                    //短信验证码，直接获取
                    showWaitDialog();
                    ApiManager.getInstance().getMemberApi().getVerificationCode(this,
                            AppSettings.getInstance().getUserInfo().getUserId(),
                            channel, phone, orderId, sessionId, selectedLang);
                }

                break;
        }

    }


    @Override
    public boolean handleMessage(Message msg) {
        // Only what 0 is used. Each tick while countdown > 0 disables the button, shows the
        // seconds left, decrements, and reschedules itself one second later. removeMessages keeps
        // a single pending tick. Starting from 120, the label runs from 120s down to 1s. The next
        // tick, about two minutes in, re-enables the button, restores the channel label and resets
        // countdown to 120.
        switch (msg.what) {
            case 0:
                if (countdown > 0) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(countdown + "s后重新获取");
                    countdown--;
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 1000);

                } else {
                    getCodeButton.setEnabled(true);
                    String codeButtonText = "2".equals(channel) ? MyApplication.getInstance().getResources().getString(R.string.check_code_yy) :
                            MyApplication.getInstance().getResources().getString(R.string.check_code_dx);
                    getCodeButton.setText(codeButtonText);
                    countdown = 120;
                }


                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void onFailure(int reqId, String error) {
        hideWaitDialog();
        ToastUtil.showShort(getContext(), R.string.network_error);
    }

    @Override
    public void onSuccess(int reqId, String msg, Object extra) {
        hideWaitDialog();
        // Only replies with reqId 8 are acted on; any other reply just hides the spinner.
        switch (reqId) {
            case 8:
                // extra is cast to MapEntity without a type check.
                MapEntity result = (MapEntity) extra;
                if (result.isSuccess()) {
                    handler.sendEmptyMessage(0);
                    String text = "验证码已经发送到" + AppSettings.getInstance().getUserInfo().getPhone();
                    // The span covers just the phone number: it starts at the prefix length (8)
                    // and ends at the end of the text, so an 11-digit number gives indices 8 to
                    // 19. The number is read from AppSettings again rather than from the phone
                    // field.
                    int start = "验证码已经发送到".length();
                    int end = text.length();
                    SpannableString spannableString = new SpannableString(text);
                    ClickableSpan commentClick = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Colours the number and removes the underline a ClickableSpan draws
                            // by default; the click handler below does nothing.
                            ds.setColor(0xFF389AE7);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                        }
                    };
                    spannableString.setSpan(commentClick, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tipView.setText(spannableString);
                    // LinkMovementMethod is what lets a ClickableSpan inside a TextView receive
                    // taps.
                    tipView.setMovementMethod(LinkMovementMethod.getInstance());
                    tipView.setText(spannableString);
                } else {
                    ToastUtil.showShort(getContext(), result.msg);
                }
                break;
        }
    }

    public void showWaitDialog() {
        if (this.waitDialog == null || !this.waitDialog.isShowing()) {
            this.waitDialog = DialogFactory.getInstance().showProgress(getContext(), getContext().getString(R.string.waitting));
            this.waitDialog.setCancelable(true);
        }
    }

    public void hideWaitDialog() {
        if (this.waitDialog == null) {
            return;
        }
        if (this.waitDialog.isShowing()) {
            this.waitDialog.dismiss();
        }
        this.waitDialog = null;
    }

    /**
     * The field initializer creates it before the constructor body runs, and onCreate attaches it
     * to both inputs, so each edit re-evaluates the confirm button.
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChange(CharSequence charSequence, int start, int before, int count) {
            updateConfirmButton();

        }
    };


    /**
     * onConfirm receives the trimmed code and the raw password text; the password field's content
     * is passed even when its row is hidden.
     */
    public interface VerifyCodeListener {
        void onConfirm(String code, String pwd);
    }
}
