/*
 * Withdrawal screen. The balance comes in the launching intent, the user picks a bank card from
 * BankListActivity and types an amount, and the next button is enabled only for a chosen card and
 * an amount of at least 100 within the balance. Next rechecks the rounded amount, then a
 * verify-code dialog collects a code and pay password and sends the withdrawal through ApiManager.
 * onSuccess and onFailure close the progress dialog and confirm and finish, offer password
 * recovery, or show a message.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.dialog.VerifyCodeDialog;
import com.quamevio.dejiaassistant.entity.BankEntity.BankItem;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

public class WithdrawCashActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener {
    private TextView bankCardView; // 银行卡类型
    private Button nextButton;
    private EditText amountEdit;
    private TextView balanceView;
    String amountText;
    /**
     * 0.00 when the intent lacks it; typing then caps the amount to zero, which keeps the button
     * disabled.
     */
    double validAmount;
    BankItem bankItem;
    VerifyCodeDialog passwordDialog;
    double withdrawAmount;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_withdraw_cash);
        nextButton = findView(R.id.btn_next);
        bankCardView = findView(R.id.tv_bankcard);
        amountEdit = findView(R.id.et_money);
        balanceView = findView(R.id.tv_available_balance);
    }

    @Override
    protected void initData() {
        validAmount = getIntent().getDoubleExtra("valid_amount", 0.00);
        String showValidAmount = getIntent().getStringExtra("show_valid_amount");
        nextButton.setEnabled(false); //设置按钮不可用

        balanceView.setText("￥" + showValidAmount);
    }

    @Override
    protected void bindEvent() {
        bankCardView.setOnClickListener(this);
        amountEdit.addTextChangedListener(this);
        // Watching the card label too means that picking a card in onActivityResult runs the
        // button check again.
        bankCardView.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bankcard: {
                Intent intent = new Intent(this,
                        BankListActivity.class);
                intent.putExtra("selectCard", true);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.btn_next:
                // Reachable only with the button enabled, so amountText parses; it is rounded to
                // two decimals through formatDecimal and parsed back before the balance check.
                withdrawAmount = Double.parseDouble(NetworkUtil.formatDecimal(Double.parseDouble(amountText), 2));
                if (withdrawAmount > validAmount) {
                    ToastUtil.showShort(this, "余额不足");
                } else {
                    passwordDialog = new VerifyCodeDialog(this,
                            new VerifyCodeDialog.VerifyCodeListener() {
                                @Override
                                public void onConfirm(String code, String payPwd) {
                                    // Checked when the user confirms, not when the dialog opened;
                                    // offline shows a toast and leaves the dialog open.
                                    if (NetworkUtil.isNetworkAvailable()) {
                                        showProgressDialog(getString(R.string.waitting), false);
                                        ApiManager.getInstance().getMemberRecordApi().extractWallet(WithdrawCashActivity.this,
                                                withdrawAmount, bankItem.user_bank_id, payPwd, code, "1", AppSettings.getInstance().getUserInfo().getUserId(), "13");
                                    } else {
                                        ToastUtil.showShort(WithdrawCashActivity.this, R.string.network_unavailable);
                                    }
                                }
                            }, "13");
                    passwordDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Only a successful return carries a card; a cancelled picker leaves any earlier
            // choice in place.
            bankItem = (BankItem) data
                    .getSerializableExtra("bankitem");
            StringBuilder stBuilder = new StringBuilder(bankItem.bank_name);
            // Label is bank name, account type text, then the last four characters of the account
            // number in brackets, so an account ending 6789 ends with (6789).
            stBuilder.append(BankItem.getTypeDesc(bankItem.bank_account_type)).append("(").append(bankItem.bank_account_no.substring(bankItem.bank_account_no.length() - 4)).append(")");
            bankCardView.setText(stBuilder.toString());
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        amountText = amountEdit.getText().toString();
        double doubleAmount = 0.00;
        // Empty or unparseable text leaves 0.00, which is under 100 and keeps the button disabled.
        try {
            doubleAmount = Double.parseDouble(amountText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (doubleAmount > validAmount) {
            // setText runs this watcher again with the capped text, which passes the cap and sets
            // the button, so this call returns early; a balance of 250.5 and a typed 300 become
            // the balance with two decimals.
            amountEdit.setText(NetworkUtil.formatDecimal(validAmount, 2));
            amountEdit.setSelection(amountEdit.getText().toString().trim().length());
            return;
        }

        // Needs a card and at least 100: 99.99 stays disabled, while 100 enables.
        if (bankItem == null || TextUtils.isEmpty(amountText) || doubleAmount < 100) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onFailure(int actionId, String errMsg) {
        super.onFailure(actionId, errMsg);
        // Closes the progress dialog but leaves the code dialog open so the user can try again.
        dismissProgressDialog();
        ToastUtil.showShort(this, "取现失败");
    }

    @Override
    public void onSuccess(int actionId, String msg, final Object result) {
        super.onSuccess(actionId, msg, result);
        dismissProgressDialog();
        BaseEntity baseEntity = (BaseEntity) result;
        // Success closes the code dialog and shows a notice; closing the notice returns RESULT_OK
        // to the caller and ends this screen.
        if (baseEntity.isSuccess()) {
            if (null !=passwordDialog) {
                passwordDialog.dismiss();
            }
            DialogFactory.getInstance().showMessage(this, null, "你的提现申请已提交，请等待5-10天", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    WithdrawCashActivity.this.setResult(Activity.RESULT_OK);
                    WithdrawCashActivity.this.finish();
                }
            });
        } else if ("200127".equals(baseEntity.ret)) {
            // For this server code the message is shown with an option to open
            // VerifyMobileActivity and recover the pay password; cancelling only closes the
            // prompt.
            if (null !=passwordDialog) {
                passwordDialog.dismiss();
            }
            DialogFactory.getInstance().showConfirm(this, "", baseEntity.msg, "取消", "找回支付密码", new DialogCallback() {
                @Override
                public void onResult(int flag) {
                    if (flag == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent(WithdrawCashActivity.this, VerifyMobileActivity.class);
                        intent.putExtra("key_type", "7");
                        startActivity(intent);
                    }
                }
            });
        } else {
            // Other results show the server message and keep the code dialog open for another try.
            ToastUtil.showShort(this, baseEntity.msg);
        }
    }
}
