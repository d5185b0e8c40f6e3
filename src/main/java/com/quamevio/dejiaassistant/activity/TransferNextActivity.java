/*
 * Lets the user enter an amount to transfer to the person named in the intent extras, then sends
 * the transfer after a verification-code and pay-password dialog. bindEvent requests the contract
 * info, and the reply in onSuccess sets contractAmount, which refreshButtonState uses as the cap
 * for the input. refreshButtonState enables the submit button only for a positive amount while the
 * agreement flag is set. The checkbox, the agreement page's result and onResume all feed into that
 * check. The submitting flag is set when the request goes out and cleared by its reply or failure,
 * and taps do nothing while it is set.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.dialog.VerifyCodeDialog;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.ContracInfoEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TransferNextActivity extends ToolBarActivity implements View.OnClickListener{
    TextView nickNameView,uidView,canUseAmountView,noteView;
    EditTextWithDel transAmountInput;
    Button submitButton;

    String transferNo,userPic,userName;

    ImageView checkImage, headImage;
    TextView agreeView;
    /**
     * Starts true, so the button can be enabled without touching the checkbox; the checkbox
     * toggles it and a RESULT_OK from the agreement page sets it again.
     */
    boolean agreed = true;

    /**
     * Last trimmed input read by refreshButtonState; onConfirm sends this value rather than
     * re-reading the field.
     */
    String amountText;
    VerifyCodeDialog payDialog;
    /**
     * True from the moment the transfer request is sent until its reply or failure arrives; while
     * set, submit taps do nothing.
     */
    boolean submitting;
    /**
     * Cap for the input, parsed from the contract info reply; it stays 0 until that reply parses,
     * so until then any positive entry is replaced by the formatted 0.
     */
    double contractAmount;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_transfer_next);
        toolBarView.setup("返回","转让",null);
        bindBackClick();
        agreeView = $(R.id.tv_agree);
        checkImage = $(R.id.iv_check);
        submitButton = $(R.id.btn_submit);

        headImage = $(R.id.iv_head);
        nickNameView = $(R.id.tv_nick_name);
        uidView = $(R.id.tv_uid);
        canUseAmountView = $(R.id.tv_can_use_amount);
        transAmountInput = $(R.id.tv_trans_amount);
        submitButton = $(R.id.btn_submit);
        noteView = $(R.id.tv_note);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        transferNo = intent.getStringExtra("no");
        userPic = intent.getStringExtra("user_pic");
        userName = intent.getStringExtra("name");
    }

    @Override
    protected void bindEvent() {
        transAmountInput.addTextChangedListener(new SimpleTextWatcher(){

            @Override
            public void onTextUpdated(CharSequence s, int start, int before, int count) {
                refreshButtonState();
            }
        });
        // Contract info for the signed-in user; the reply sets contractAmount and the
        // available-amount text in onSuccess.
        ApiManager.getInstance().getContractApiAlt().loadContractInfo(this, AppSettings.getInstance().getUserInfo().getUserNo());

        nickNameView.setText(userName);
        uidView.setText("ID："+transferNo);
        ImageLoader.getInstance().displayImage(userPic,headImage, MyApplication.getInstance().getHeadImageOptions());
        submitButton.setOnClickListener(this);
        setupAgreement();
    }

    /**
     * Empty or non-numeric text leaves num at 0, which disables the button. Example with
     * contractAmount 100 and agreed true: "50" enables the button, "0" or "abc" disables it, and
     * "150" is replaced by the formatted 100.
     */
    private void refreshButtonState(){
        amountText = transAmountInput.getText().toString().trim();
        double num = 0;
        try{
            num = Double.parseDouble(amountText);
        }catch (Exception e){

        }
        if(num > contractAmount){
            // This pass returns without touching the button state, and the cursor is put after the
            // replaced text so typing continues at the end.
            transAmountInput.setText(NetworkUtil.formatDecimal(contractAmount,2));
            transAmountInput.setSelection(transAmountInput.getText().toString().trim().length());
            return;
        }
        if(amountText.length() > 0 && !(num <= 0)) {
            submitButton.setEnabled(agreed);
        }else{
            submitButton.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after onActivityResult when coming back from the agreement page, so the button
        // reflects an agreed flag set there.
        refreshButtonState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //设置需要点击响应的View
            case R.id.btn_submit:
                // A fresh dialog is built on every tap; nothing happens while a transfer request
                // is pending.
                if(!submitting) {
                    payDialog = new VerifyCodeDialog(this, new VerifyCodeDialog.VerifyCodeListener() {
                        @Override
                        public void onConfirm(String code, String payPassword) {
                            // Offline, only a toast is shown and submitting stays false, so the
                            // user can confirm again.
                            if(NetworkUtil.isNetworkAvailable()) {
                                submitting = true;
                                dismissProgressDialog();
                                showProgressDialog(getResources().getString(R.string.waitting), false);
                                String note = noteView.getText().toString().trim();
                                // Sends amountText, the trimmed note, the code and pay password
                                // from the dialog and the stored mobile number; its reply is
                                // expected under type 142, the case that clears submitting.
                                ApiManager.getInstance().getContractApiAlt().applyTransfer(TransferNextActivity.this,
                                        AppSettings.getInstance().getUserInfo().getUserNo(), transferNo, amountText, note,
                                        "1", payPassword, code, "1", AppSettings.getInstance().getUserInfo().getMobile(),"9");
                            }else{
                                ToastUtil.showShort(TransferNextActivity.this, R.string.network_unavailable);
                            }
                        }

                    }, "9");
                    payDialog.show();
                }
                break;

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On a finger-down outside the focused EditText the keyboard is hidden, and if hiding
        // succeeded the touch is consumed, so that tap does not reach the view under it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();

            if (KeyboardUtils.isTouchInsideEditText(v, ev))
            {
                return super.dispatchTouchEvent(ev);
            }
            if (KeyboardUtils.hideSoftInput(this, v))
            {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSuccess(int type, String code, Object result) {
        super.onSuccess(type, code, result);
        dismissProgressDialog();
        switch (type) {
            case 140:
                ContracInfoEntity entity = (ContracInfoEntity) result;
                if(entity.isSuccess()){
                    List<ContracInfoEntity.ContracInfoItem> list = entity.items;
                    // Only the first item is read; a contract_amount that fails to parse leaves
                    // contractAmount at its earlier value, while the label shows
                    // show_contract_amount after a yuan sign.
                    if(list != null && list.size() > 0){
                        String amt = list.get(0).contract_amount;
                        try{
                            contractAmount = Double.parseDouble(amt);
                        }catch (Exception e){

                        }
                        canUseAmountView.setText("￥"+list.get(0).show_contract_amount);
                    }
                }else{
                    ToastUtil.showShort(TransferNextActivity.this,entity.msg);
                }
                break;
            case 142:
                // Cleared before the result is checked, so a failed transfer can be tried again.
                submitting = false;
                BaseEntity baseEntity = (BaseEntity) result;
                if(baseEntity.isSuccess()) {
                    ToastUtil.showShort(TransferNextActivity.this, "申请成功");
                    // On success the dialog is closed, RESULT_OK goes back to the caller and the
                    // screen finishes.
                    payDialog.dismiss();
                    setResult(Activity.RESULT_OK);
                    finish();
                }else{
                    // For return code 200127 the code dialog is closed and a confirm dialog with
                    // the server message is shown; its positive button opens VerifyMobileActivity
                    // with key_type 7.
                    if("200127".equals(baseEntity.ret)){
                        if (payDialog!=null)
                            payDialog.dismiss();
                        DialogFactory.getInstance().showConfirm(this, "", baseEntity.msg, "取消", "找回支付密码", new DialogCallback() {
                            @Override
                            public void onResult(int which) {
                                if(which == DialogInterface.BUTTON_POSITIVE){
                                    Intent intent = new Intent(TransferNextActivity.this, VerifyMobileActivity.class);
                                    intent.putExtra("key_type", "7");
                                    startActivity(intent);
                                }
                            }
                        });
                    }else {
                        ToastUtil.showShort(TransferNextActivity.this, baseEntity.msg);
                    }
                }

                break;
            default:
                break;

        }
    }

    @Override
    public void onFailure(int type, String msg) {
        super.onFailure(type, msg);
        dismissProgressDialog();
        // Every failure shows the same network error toast, but only type 142 clears submitting.
        ToastUtil.showShort(this, R.string.net_error);
        switch (type) {
            case 142:
                submitting = false;
                break;
        }
    }

    /**
     * Builds the agreement line with a link that opens the agreement page for a result with
     * request code 112, and wires the checkbox image.
     */
    public void setupAgreement(){
        SpannableString ss = new SpannableString("我已阅读电子币转让细则");

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(0xff389ae7);

                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {

                startActivityForResult(new Intent(TransferNextActivity.this,
                    UserAgreementActivity.class).putExtra("agreement_type",
                    "3"), 112);
            }
        };
        // The link covers the text from index 4 to the end of the eleven-character line.
        ss.setSpan(clickableSpan, 4, "我已阅读电子币转让细则".length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeView.setText(ss);
        // Without LinkMovementMethod the ClickableSpan would be drawn but never receive taps.
        agreeView.setMovementMethod(LinkMovementMethod.getInstance());

        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreed){
                    agreed = false;
                    // tongyi is the unchecked image and tongyi_pre the checked one; the button is
                    // re-evaluated right after the toggle.
                    checkImage.setImageResource(R.drawable.tongyi);
                }else{
                    agreed = true;
                    checkImage.setImageResource(R.drawable.tongyi_pre);
                }
                refreshButtonState();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, marks the agreement as accepted; onResume then
        // refreshes the button.
        if(Activity.RESULT_OK == resultCode) {
            agreed = true;
            checkImage.setImageResource(R.drawable.tongyi_pre);
        }
    }
}
