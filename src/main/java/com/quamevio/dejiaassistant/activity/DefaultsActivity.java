/*
 * Runs the contract-breaking form. initData requests the contract info and the renege info, and
 * onSuccess handles each reply by protocol number: 140 sets maxAmount and the amount hint, and 145
 * shows the penalty percentage. Every edit of amountEdit runs updateSubmitState and then posts
 * message 1, so handleMessage can ask for the 147 deduction estimate; renegeAmount keeps that to
 * one request in flight at a time. Submitting goes through a confirmation dialog and then a
 * VerifyCodeDialog to applyRenege. Its 146 reply either opens DefaultsSucessActivity and finishes,
 * or reports the error.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.ContractApi;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.dialog.VerifyCodeDialog;
import com.quamevio.dejiaassistant.entity.BankEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.ContracInfoEntity;
import com.quamevio.dejiaassistant.entity.ContractBreakEntity;
import com.quamevio.dejiaassistant.entity.RenegeCountEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.KeyboardUtils;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.List;

/**
 * 违约
 */
public class DefaultsActivity extends ToolBarActivity implements Handler.Callback,View.OnClickListener{

    TextView amountText;
    EditText amountEdit;
    TextView agreeText;
    TextView bankCardText;
    TextView deductionText;
    TextView penaltyText;

    Button submitButton;

    ImageView agreeImage;

    Handler handler;

    /**
     * Starts as agreed, so only a tap on agreeImage clears it. Returning OK from the agreement
     * page (request 112) sets it again.
     */
    boolean agreeChecked = true;

    /**
     * Stays 0 until a 140 reply gives a parseable contract_amount. While it is 0, any positive
     * entry is above the cap and gets rewritten down to it.
     */
    double maxAmount = 0;

    ContractApi withdrawService = ApiManager.getInstance().getContractApiAlt();

    /**
     * Trimmed text captured by the last updateSubmitState. The estimate, the confirmation dialog
     * and the 146 success path all read this rather than the EditText.
     */
    String amountInput;
    /**
     * Set only by a RESULT_OK return from BankListActivity (request 111). While it is null, submit
     * stays disabled.
     */
    BankEntity.BankItem selectedBank;

    /**
     * Taken from the last 147 reply that matched the current input. It is shown as the second
     * amount in the confirmation dialog.
     */
    double incomeAmount;

    /**
     * Requested amount minus incomeAmount. For example, 1000 entered with an income_amount of 950
     * gives 50, which is shown as the penalty deducted.
     */
    double deductionAmount;

    /**
     * Amount sent in the 147 request still awaiting its reply, or null when none is in flight.
     */
    String renegeAmount;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_defaults);
        toolBarView.setTitles("返回","违约",null);
        bindBackClick();
        // Messages sent here are handled by this activity's handleMessage; only what 1 is used.
        handler = new Handler(this);

        amountEdit = $(R.id.et_id);
        submitButton = $(R.id.btn_submit);
        bankCardText = $(R.id.tv_bank_card);
        agreeText = $(R.id.tv_agree);
        agreeImage = $(R.id.iv_check);
        deductionText = $(R.id.tv_deduction);
        amountText = $(R.id.tv_amount);
        penaltyText = $(R.id.tv_wyj);


    }

    @Override
    protected void initData() {

        // Needs a logged-in user, because getUserInfo() is dereferenced directly.
        withdrawService.loadContractInfo(this, AppSettings.getInstance().getUserInfo().getUserId());
        ApiManager.getInstance().getContractApiAlt().loadRenegeInfo(this);

    }

    @Override
    protected void bindEvent() {
        setupAgreement();
        submitButton.setOnClickListener(this);
        bankCardText.setOnClickListener(this);

        // Each text change first recomputes the button state and then schedules an estimate.
        amountEdit.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextUpdated(CharSequence sequence, int start, int before, int count) {
                updateSubmitState();
                // Dropping any queued message 1 before sending means a burst of keystrokes leaves
                // one pending trigger, not one per character.
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Parses the current input, treating empty or unparseable text as 0, and decides whether
     * submit is enabled. Input above maxAmount is replaced with maxAmount formatted to two
     * decimals. That setText fires the watcher again, so the nested call evaluates the capped
     * value and sets the button, and this outer call just returns. Example: with a cap of 5000,
     * typing 6000 rewrites the field to the 5000 value and the nested pass enables submit if the
     * other conditions hold.
     */
    private void updateSubmitState(){
        amountInput = amountEdit.getText().toString().trim();

        double amount = 0;
        try{
            amount = Double.parseDouble(amountInput);
        }catch (Exception e){

        }
        if(amount > maxAmount){

            double amount2 = Math.min(amount,maxAmount);
            amountEdit.setText(""+ NetworkUtil.formatDecimal(amount2,2));
            // Puts the cursor back at the end, because setText would otherwise move it to the
            // start.
            amountEdit.setSelection(amountEdit.getText().toString().trim().length());
            return;
        }
        // 100 is the minimum, so 99.99 keeps submit disabled whatever the card or agreement state.
        if(amount<100){
            submitButton.setEnabled(false);
        }else {
            if(selectedBank==null || StringUtil.isEmpty(selectedBank.bank_account_no)){
                submitButton.setEnabled(false);
            }else {
                submitButton.setEnabled(agreeChecked);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the bank list or the agreement page changes selectedBank or agreeChecked
        // in onActivityResult, which runs before onResume, so the button is re-evaluated here.
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                showConfirmDialog();
                break;
            case R.id.tv_bank_card:
                Intent intent = new Intent(DefaultsActivity.this, BankListActivity.class);
                intent.putExtra("selectCard",true);
                // Request code 111 is matched in onActivityResult to read the chosen card.
                startActivityForResult(intent, 111);
                break;
        }
    }


    VerifyCodeDialog passwordDialog;
    /**
     * Relies on the state that enabled submit: amountInput must parse as a number, and
     * selectedBank must be set with an account number of at least four characters.
     */
    public void showConfirmDialog(){
        View dlgView = LayoutInflater.from(this).inflate(R.layout.alertdialog_tip, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, 2).create();
        // The custom layout is set only after show, so it replaces the alert's default content
        // instead of being overwritten when the dialog is first built.
        dialog.show();
        dialog.getWindow().setContentView(dlgView);
        dialog.setCanceledOnTouchOutside(true);

        TextView amount1Text = dlgView.findViewById(R.id.tv_amonut);
        TextView amount2Text = dlgView.findViewById(R.id.tv_amonut_1);
        TextView amount3Text = dlgView.findViewById(R.id.tv_amonut_2);
        TextView bankCardText = dlgView.findViewById(R.id.tv_out);
        TextView cancleView = dlgView.findViewById(R.id.tv_cancle);
        TextView submit = dlgView.findViewById(R.id.tv_submit);

        // The three rows are the entered amount, the income from the last estimate and the penalty
        // deduction.
        amount1Text.setText("￥"+NetworkUtil.formatDecimal(Double.parseDouble(amountInput),2));
        amount2Text.setText("￥"+ NetworkUtil.formatDecimal(incomeAmount,2));
        amount3Text.setText("￥"+NetworkUtil.formatDecimal(deductionAmount,2));
        // The card label is bank name, type description and the last four digits in parentheses.
        // The same label is built in onActivityResult and on a 146 success.
        StringBuilder builder = new StringBuilder(selectedBank.bank_name);
        builder.append(BankEntity.BankItem.getTypeDesc(selectedBank.bank_account_type))
                .append("(").append(selectedBank.bank_account_no.substring(selectedBank.bank_account_no.length()-4)).append(")");
        bankCardText.setText(builder.toString());

        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


                // Kept in a field so the 146 reply can dismiss it, both on success and on the
                // payment-password error.
                passwordDialog = new VerifyCodeDialog(DefaultsActivity.this, new VerifyCodeDialog.VerifyCodeListener() {
                    @Override
                    public void onConfirm(String code, String pwd) {
                        if(NetworkUtil.isNetworkAvailable()){
                            // Clears any progress dialog still showing before showing a new
                            // non-cancelable one.
                            dismissProgressDialog();
                            showProgressDialog(getResources().getString(R.string.waitting),false);
                            // The dialog's two values go in swapped order, pwd before
                            // code. The outcome arrives as protocol 146.
                            ApiManager.getInstance().getContractApiAlt().applyRenege(DefaultsActivity.this,AppSettings.getInstance().getUserInfo().getUserId(),selectedBank.user_bank_id,amountInput,"1",
                                    pwd,code, "1", AppSettings.getInstance().getUserInfo().getUserName(), "11");

                        }else {
                            ToastUtil.showShort(DefaultsActivity.this, R.string.network_unavailable);
                        }

                    }
                }, "11");
                passwordDialog.show();

            }
        });

        dialog.show();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves selectedBank and agreeChecked unchanged.
        if(RESULT_OK == resultCode){
            if(requestCode == 111){
                selectedBank = (BankEntity.BankItem)data.getSerializableExtra("bankitem");
                StringBuilder builder = new StringBuilder(selectedBank.bank_name);
                builder.append(BankEntity.BankItem.getTypeDesc(selectedBank.bank_account_type))
                        .append("(").append(selectedBank.bank_account_no.substring(selectedBank.bank_account_no.length()-4)).append(")");
                bankCardText.setText(builder.toString());
            }else if(requestCode == 112){
                // Returning OK from the agreement page counts as agreeing and restores the checked
                // image.
                agreeChecked = true;
                agreeImage.setImageResource(R.drawable.tongyi_pre);
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap outside the focused EditText hides the keyboard. The tap is consumed when
        // hideSoftInput reports true, so it does not also reach the view underneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (!KeyboardUtils.isTouchInsideEditText(v, ev) && KeyboardUtils.hideSoftInput(this, v))
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Every failure clears the progress dialog and shows the generic network error. A failed 147
     * estimate also frees the in-flight slot. The estimate is re-requested only when the input has
     * changed since it was sent; otherwise it waits for the next edit.
     */
    @Override
    public void onFailure(int protocal, String errorMsg) {
        super.onFailure(protocal, errorMsg);
        dismissProgressDialog();
        ToastUtil.showShort(this, R.string.net_error);
        if(protocal == 147){
            deductionText.setText("");
            String requested = renegeAmount;
            renegeAmount = null;
            if(requested != null && !requested.equals(amountInput)){
                handler.sendEmptyMessage(1);
            }
        }

    }

    /**
     * Every reply dismisses the progress dialog first, then is handled by protocol. Unlisted
     * protocols are ignored.
     */
    @Override
    public void onSuccess(int protocal, String url, Object result) {
        super.onSuccess(protocal, url, result);
        dismissProgressDialog();
        switch (protocal){
            case 140:
                ContracInfoEntity entity = (ContracInfoEntity)result;
                if(entity.isSuccess()){
                    if(entity.items!=null && entity.items.size()>0){
                        try{
                            // On a parse failure, maxAmount keeps its previous value, which is 0
                            // on first load.
                            maxAmount = Double.parseDouble(entity.items.get(0).contract_amount);
                        }catch (Exception e){

                        }
                        amountText.setText(String.format("￥%s",entity.items.get(0).show_contract_amount));
                        amountEdit.setHint("当前最大余额" + entity.items.get(0).show_contract_amount+"元");
                    }
                }
                break;
            case 147:
                // Takes the tracked amount and frees the slot, so the next handleMessage can send
                // a request.
                String requested = renegeAmount;
                renegeAmount = null;
                // The amount changed while this reply was pending: ask again for the current one.
                if(requested == null || !requested.equals(amountInput)){
                    handler.sendEmptyMessage(1);
                    break;
                }
                // From here the reply is known to match the current input, so the computed
                // deduction belongs to the amount on screen.
                List<RenegeCountEntity.RenegeCount> items = ((RenegeCountEntity)result).items;
                if(items!=null && items.size()>0){
                    RenegeCountEntity.RenegeCount item = items.get(0);
                    try{
                        double amount = Double.parseDouble(requested);
                        incomeAmount = Double.parseDouble(item.income_amount);
                        deductionAmount = amount - incomeAmount;
                        // A deduction of zero or less shows no penalty text. For example, 1000
                        // entered with 1000 income clears the line.
                        if(deductionAmount>0) {
                            deductionText.setText("扣除￥" + NetworkUtil.formatDecimal(deductionAmount,2) + "违约金");
                        }else {
                            deductionText.setText("");
                        }
                    }catch (Exception e){
                        deductionText.setText("");
                    }
                }else {
                    deductionText.setText("");
                }
                break;
            case 145:
                ContractBreakEntity bean = (ContractBreakEntity)result;
                if(bean!=null && bean.isSuccess() && bean.items!=null && !bean.items.isEmpty()){
                    String str = bean.items.get(0).contract_break;
                    double proportion = 0;
                    try{
                         proportion = Double.parseDouble(str);
                    }catch (Exception e){

                    }
                    // The fraction is multiplied by 100 and appended as a double. For example,
                    // "0.1" shows as 10.0, and an unparseable value shows 0.0.
                    penaltyText.setText("违约扣除" + (proportion)*100 + "%违约金");
                }
                break;
            case 146:
                BaseEntity rs = (BaseEntity)result;
                if(rs.isSuccess()){
                    ToastUtil.showShort(this,"申请成功");
                    passwordDialog.dismiss();
                    StringBuilder builder = new StringBuilder(selectedBank.bank_name);
                    builder.append(BankEntity.BankItem.getTypeDesc(selectedBank.bank_account_type))
                            .append("(").append(selectedBank.bank_account_no.substring(selectedBank.bank_account_no.length()-4)).append(")");
                    Intent intent = new Intent(this,DefaultsSucessActivity.class);
                    // Extras are passed as preformatted strings; DefaultsSucessActivity reads
                    // amount1, amount2 and card.
                    intent.putExtra("amount1",NetworkUtil.formatDecimal(Double.parseDouble(amountInput),2));
                    intent.putExtra("amount2",NetworkUtil.formatDecimal(deductionAmount,2));
                    intent.putExtra("card",builder.toString());
                    startActivity(intent);
                    // Finishing removes this form, so Back from the result screen does not return
                    // to it.
                    finish();
                }else {
                    // Only a ret of 200127 gets the two-button dialog, whose positive choice opens
                    // VerifyMobileActivity with key_type 7. Any other failure just toasts the
                    // server message.
                    if("200127".equals(rs.ret)){
                        if(passwordDialog!=null){
                            passwordDialog.dismiss();
                        }
                        DialogFactory factory = DialogFactory.getInstance();
                        factory.showConfirm(this, "",rs.msg, "取消", "找回支付密码", new DialogCallback() {
                            @Override
                            public void onResult(int resultCode) {
                                // -1：找回支付密码
                                if (RESULT_OK == resultCode) {
                                    Intent intent = new Intent(DefaultsActivity.this,VerifyMobileActivity.class);
                                    intent.putExtra("key_type","7");
                                    startActivity(intent);

                                }
                            }
                        });
                    }else {
                        ToastUtil.showShort(this, rs.msg);
                    }

                }
                break;

        }


    }

    /**
     * Makes the part of agreeText after its first four characters a blue, underlined link that
     * opens UserAgreementActivity for request 112. It also wires agreeImage to flip agreeChecked,
     * swap the image and re-evaluate submit.
     */
    public void setupAgreement(){
        String amountString = "我已阅读充值细则";
        final SpannableString agreementSpan = new SpannableString(amountString);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xff389ae7);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(DefaultsActivity.this, UserAgreementActivity.class);
                intent.putExtra("agreement_type","2");
                startActivityForResult(intent,112);
            }
        };
        agreementSpan.setSpan(clickableSpan, 4, "我已阅读充值细则".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreeText.setText(agreementSpan);
        // Without LinkMovementMethod the ClickableSpan would be drawn but would not receive taps.
        agreeText.setMovementMethod(LinkMovementMethod.getInstance());

        agreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreeChecked){
                    agreeChecked = false;
                    agreeImage.setImageResource(R.drawable.tongyi);
                }else {
                    agreeChecked = true;
                    agreeImage.setImageResource(R.drawable.tongyi_pre);
                }
                updateSubmitState();
            }
        });
    }

    /**
     * Runs on message 1 from the watcher or from a reply that turned out stale. Amounts of 100 or
     * more request an estimate. Smaller non-empty input shows the range message, and empty input
     * clears the line.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                double amount = 0;
                try{
                    amount = Double.parseDouble(amountInput);
                }catch (Exception e){

                }
                if(amount>=100){
                    // Only one request at a time; a pending reply triggers the next one.
                    if(renegeAmount == null){
                        renegeAmount = amountInput;
                        withdrawService.countRenege(this, AppSettings.getInstance().getUserInfo().getUserId(),amountInput);
                    }
                }else {
                    if(!StringUtil.isEmpty(amountInput)){
                        deductionText.setText("单次提现金额需在100元至200000元之间");
                    }else {
                        deductionText.setText("");
                    }

                }
                break;
        }
        // Returning false also lets the Handler's own handleMessage run, which does nothing for a
        // plain Handler.
        return false;
    }
}
