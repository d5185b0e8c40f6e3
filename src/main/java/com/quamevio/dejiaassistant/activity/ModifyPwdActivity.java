/*
 * Changes either the login or the payment password, chosen by the int extra "type": 1 for login, 2
 * for payment. The text watcher enables submit only when all three fields are non-empty. On click,
 * validateInputs snapshots and checks the fields, then MemberRecordApi receives the old and new
 * passwords with check_code and sessionid from the Intent. A successful reply finishes the screen.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberRecordApi;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;
import com.quamevio.dejiaassistant.view.PwdLinearLayout;
import com.quamevio.dejiaassistant.view.ToolBarView;

/**
 * 修改登录密码或支付密码
 */
public class ModifyPwdActivity extends BaseActivity implements TextWatcher, View.OnClickListener {


    /**
     * -1 when the extra is absent; such a screen is labelled for login but submit sends no
     * request.
     */
    private int pwdType;
    private PwdLinearLayout oldPwdLayout, newPwdLayout, confirmPwdLayout;
    private EditTextWithDel oldPwdInput, newPwdInput, confirmPwdInput;
    private Button submitButton;
    TextView oldPwdLabel,newPwdLabel;
    ToolBarView toolBar;
    private String oldPwd, newPwd, confirmPwd,sessionId,checkCode;
    @Override 
    protected void initView() {
        setContentView(R.layout.activity_modify_pwd);
        oldPwdLayout = $(R.id.pll_pwd_old);
        newPwdLayout = $(R.id.pll_pwd_new);
        confirmPwdLayout = $(R.id.pll_pwd_sure);

        // The inputs live inside PwdLinearLayout wrappers, so listeners and input types are set on
        // the inner fields.
        oldPwdInput = oldPwdLayout.getEdittext();
        newPwdInput = newPwdLayout.getEdittext();
        confirmPwdInput = confirmPwdLayout.getEdittext();

        submitButton = $(R.id.btn_submit);
        toolBar = $(R.id.toolbar);
        oldPwdLabel = $(R.id.tv_label_pwd_old);
        newPwdLabel = $(R.id.tv_label_pwd_new);
    }

    @Override
    protected void initData() {
        submitButton.setEnabled(false);
        Intent intent = getIntent();
        pwdType = intent.getIntExtra("type", -1);
        sessionId = intent.getStringExtra("sessionid");
        checkCode = intent.getStringExtra("check_code");
        // The payment path switches all three fields to a numeric password keyboard.
        if(2 ==  pwdType) {
            oldPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            newPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            confirmPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            oldPwdLabel.setText("原支付密码");
            newPwdLabel.setText("新支付密码");
            toolBar.setTextTitleCenter("修改支付密码");
        }else{
            toolBar.setTextTitleCenter("修改登录密码");
            oldPwdLabel.setText("原登录密码");
            newPwdLabel.setText("新登录密码");
        }

    }

    @Override
    protected void bindEvent() {
        oldPwdInput.addTextChangedListener(this);
        newPwdInput.addTextChangedListener(this);
        confirmPwdInput.addTextChangedListener(this);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The isEnabled checks skip redundant setEnabled calls on each keystroke.
        if (TextUtils.isEmpty(oldPwdInput.getText().toString()) || TextUtils.isEmpty(newPwdInput.getText().toString()) || TextUtils.isEmpty(confirmPwdInput.getText().toString())) {
            if (submitButton.isEnabled()) submitButton.setEnabled(false);
        } else {
            if (!submitButton.isEnabled()) submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // validateInputs also fills oldPwd and newPwd, which the API calls below read.
                if (!validateInputs()) return;
                if(NetworkUtil.isNetworkAvailable()){
                    MemberRecordApi memberRecordApi = ApiManager.getInstance().getMemberRecordApi();
                    // A type other than 1 or 2 reaches neither branch, so no request is made.
                    if(pwdType == 1){
                        memberRecordApi.updateLoginPassword(ModifyPwdActivity.this, oldPwd, newPwd,checkCode,sessionId);
                    }else if(pwdType == 2){
                        memberRecordApi.updatePayPassword(ModifyPwdActivity.this, oldPwd, newPwd,checkCode,sessionId);
                    }
                }else{
                    ToastUtil.showShort(ModifyPwdActivity.this,R.string.network_unavailable);
                }
                break;
        }
    }

    private boolean validateInputs() {
        oldPwd = oldPwdInput.getText().toString();
        newPwd = newPwdInput.getText().toString();
        confirmPwd = confirmPwdInput.getText().toString();
        // Example: new "123456" with confirm "12345" is rejected before any length rule applies.
        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.showShort(ModifyPwdActivity.this, "两次密码不一致");
            return false;
        }
        // A payment password must be exactly 6 characters (e.g. "12345" fails); login passwords
        // have no length rule here.
        if (2 == pwdType && newPwd.length() != 6) {
            ToastUtil.showShort(ModifyPwdActivity.this, "请输入6位的支付密码");
            return false;
        }
        return true;
    }

    @Override
    public void onFailure(int flag, String msg) {
        super.onFailure(flag, msg);
        dismissProgressDialog();
        // Every failure flag gets the same server-connection toast.
        ToastUtil.showShort(ModifyPwdActivity.this, R.string.connect_server_error);
    }

    @Override
    public void onSuccess(int flag, String msg, Object data) {
        super.onSuccess(flag, msg, data);
        dismissProgressDialog();
        // A null reply leaves the screen open with no message.
        if (data != null) {
            BaseEntity baseEntity = (BaseEntity) data;
            if (baseEntity.isSuccess()) {
                ToastUtil.showShort(ModifyPwdActivity.this, "密码修改成功");
                finish();
            } else {
                ToastUtil.showShort(ModifyPwdActivity.this, baseEntity.msg);
            }
        }
    }
}
