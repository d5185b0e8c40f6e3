/*
 * Final step of password recovery. It takes the phone number, check code, session id and login
 * type from the previous screen. The user types the new password twice, plus an identity card
 * number when the login type is "1". The input is checked locally and then sent with
 * findBackPassword. An edit in any of the three fields clears the tip line, where every validation
 * and server error appears. On a successful reply the screen either returns RESULT_OK to its
 * opener (when an isFromOtherApplication extra was given) or opens LoginTypeSelectActivity, and
 * then it finishes.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

/**
 * 重置新密码
 */
public class NewPwdActivity extends ToolBarActivity implements TextWatcher, View.OnClickListener
{
    /**
     * 手机号
     */
    private String phone;
    /**
     * 第二次输入的密码
     */
    private EditText okPasswordEdit;
    /**
     * 第一次输入的密码
     */
    private EditText newPasswordEdit;
    /**
     * Verification code from the previous step, passed unchanged to findBackPassword together with
     * the session id.
     */
    private String checkCode;
    /**
     * Login type from the intent, where "1" means an identity card number is required. When it is
     * null or empty, the submit checks always stop at the identity-card message.
     */
    private String loginType;
    private Button submitButton;
    private String sessionId;
    private TextView tipText;
    /**
     * True when the isFromOtherApplication extra is present and non-empty. It decides whether a
     * success returns a result or opens the login type screen.
     */
    private boolean fromOtherApp;
    private LinearLayout identityCardLayout;
    private ImageView identityCardImage;
    private EditText identityCardEdit;

    @Override
    protected void initView() {
        setContentView(R.layout.new_pwd_activity);
        Intent intent=getIntent();
        loginType=intent.getStringExtra("login_type");
        checkCode=intent.getStringExtra("check_code");
        sessionId=intent.getStringExtra("sessionid");
        phone=intent.getStringExtra("phone");
        String isFromOtherApplication = intent.getStringExtra("isFromOtherApplication");
        fromOtherApp = !StringUtil.isEmpty(isFromOtherApplication);
        setupTitleBar();
        identityCardLayout = findView(R.id.ll_identity_card);
        identityCardImage = findView(R.id.image_identity_card);
        newPasswordEdit = findView(R.id.et_newPassword);
        okPasswordEdit = findView(R.id.et_okPassword);
        tipText = findView(R.id.tvtest);
        identityCardEdit = findViewById(R.id.identity_card);
        // The identity card field also clears the tip line as it changes. The two password fields
        // are hooked up later in bindEvent.
        identityCardEdit.addTextChangedListener(this);
        // Must run after the password EditTexts are found above, because it sets their input type.
        setupPasswordToggles();
        submitButton = findView(R.id.btnFinish);

        // Only an explicit login type changes visibility. With no login type, the visibility set
        // by the layout for these views is kept.
        if (!StringUtil.isEmpty(loginType)) {
            if (loginType.equals("1")) {
                identityCardLayout.setVisibility(View.VISIBLE);
                identityCardImage.setVisibility(View.VISIBLE);
            } else {
                identityCardLayout.setVisibility(View.GONE);
                identityCardImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindEvent() {
        newPasswordEdit.addTextChangedListener(this);
        okPasswordEdit.addTextChangedListener(this);
        submitButton.setOnClickListener(new View.OnClickListener() {

            private String password;
            private String confirmPassword;
            private String identityCard;

            @Override
            public void onClick(View v) {
                // The checks below run in order and stop at the first failure, each writing its
                // message to the tip line.
                switch (v.getId()) {
                    case R.id.btnFinish:
                        identityCard = identityCardEdit.getText().toString().trim();
                        password =  newPasswordEdit.getText().toString().trim();
                        confirmPassword  = okPasswordEdit.getText().toString().trim();
                        // Only two empty fields give this message. An empty first field with a
                        // filled second one falls through to the length check below, since 0 < 6.
                        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(confirmPassword)) {
                            tipText.setText("密码不能为空!");
                            return;
                        }
                        // An empty confirmation, or a first entry under 6 characters such as
                        // "abc12" (5), stops here. Length is measured after trim, so surrounding
                        // spaces don't count.
                        if (TextUtils.isEmpty(confirmPassword) || (password.length()<6)) {
                            //提示密码不能少于6位
                            tipText.setText("密码不能小于6位！");
                            return;
                        }
                        // Reached only with a non-empty confirmation and a first entry of at least
                        // 6 characters. For example, "abc123" against "abc124" fails here, and
                        // passing means both entries are equal and at least 6 long.
                        if (!TextUtils.isEmpty(confirmPassword) && (!confirmPassword.equals(password))) {
                            //提示两次输入是否一致
                            tipText.setText("两次输入的密码不一致!");
                            return;
                        }
                        // With login type "1" an empty identity card is refused. Any other
                        // non-empty type passes and sends the hidden field's text as it is.
                        if (StringUtil.isEmpty(loginType) || ("1".equals(loginType) && StringUtil.isEmpty(identityCard))) {
                            tipText.setText("请输入证件号!");
                            return;
                        }
                        // The dialog is dismissed in both callbacks, and again in onDestroy.
                        showProgressDialog("请稍候");
                        ApiManager.getInstance().getMemberApi().findBackPassword(new RequestCallback() {
                            @Override
                            public void onSuccess(int msgId, String message, Object data) {
                                dismissProgressDialog();
                                // Only reply id 11 is handled; any other id only dismisses the
                                // dialog.
                                switch (msgId) {
                                    case 11:
                                        MapEntity mapEntity = (MapEntity) data;
                                        if (mapEntity.isSuccess()) {
                                            // Return RESULT_OK with no data to the opening screen
                                            // and stop here, skipping the login type screen.
                                            if (fromOtherApp) {
                                                setResult(RESULT_OK, null);
                                                finish();
                                                return;
                                            }
                                            Intent intent = new Intent(NewPwdActivity.this, LoginTypeSelectActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            // The server's rejection message goes to the tip line,
                                            // and the inputs stay as they are so they can be
                                            // corrected.
                                            tipText.setText(mapEntity.msg);
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onFailure(int msgId, String message) {
                                dismissProgressDialog();
                                ToastUtil.showLong(NewPwdActivity.this,"网络错误");
                            }
                        },phone, checkCode, sessionId,identityCard,password);
                        break;
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the screen is destroyed while the request is still pending.
        dismissProgressDialog();
    }

    private void setupTitleBar() {
        toolBarView.initTitle("返回", "重置新密码", null);
        bindBackClick();
    }

    /**
     * Both password fields start masked with the closed-eye icon, and onClick toggles each one on
     * its own.
     */
    private void setupPasswordToggles() {
        eyeNewPwd = findViewById(R.id.cb_yanjing1);
        eyeOkPwd = findViewById(R.id.cb_yanjing2);
        eyeNewPwd.setOnClickListener(this);
        eyeOkPwd.setOnClickListener(this);

        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        eyeNewPwd.setImageResource(R.drawable.icon_yanjing);
        okPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        eyeOkPwd.setImageResource(R.drawable.icon_yanjing);
    }

    /**
     * Eye icons beside the two password fields, assigned in setupPasswordToggles and switched in
     * onClick.
     */
    private ImageView eyeOkPwd;
    private ImageView eyeNewPwd;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_yanjing1:
                // Any input type other than exactly TYPE_TEXT_VARIATION_VISIBLE_PASSWORD counts as
                // masked. So the first tap after setup, where the type is class text plus password
                // variation, reveals the text.
                if (newPasswordEdit.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    newPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable text = newPasswordEdit.getText();
                    // Keeps the cursor at the end of the text after the input type change.
                    Selection.setSelection(text, text.length());
                    eyeNewPwd.setImageResource(R.drawable.icon_yanjing2);
                } else {
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable text = newPasswordEdit.getText();
                    Selection.setSelection(text, text.length());
                    eyeNewPwd.setImageResource(R.drawable.icon_yanjing);
                }
                break;
            case R.id.cb_yanjing2:
                // Same toggle as above for the confirmation field, with its own icon.
                if (okPasswordEdit.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    okPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable text = okPasswordEdit.getText();
                    Selection.setSelection(text, text.length());
                    eyeOkPwd.setImageResource(R.drawable.icon_yanjing2);
                } else {
                    okPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable text = okPasswordEdit.getText();
                    Selection.setSelection(text, text.length());
                    eyeOkPwd.setImageResource(R.drawable.icon_yanjing);
                }
                break;
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit in any of the three watched fields clears the previous tip.
        tipText.setText("");
    }
}
