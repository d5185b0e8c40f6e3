/*
 * Second step of a transfer. It shows the recipient from the fragment arguments and the balance
 * from the activity's intent, then takes an amount capped at that balance and an optional remark.
 * The text watcher enables submit only for a positive number and rewrites any amount above the
 * balance to the balance. Submit rounds the amount, opens a VerifyCodeDialog, and on confirm calls
 * transferWallet with the password and code. onSuccess finishes the activity with RESULT_OK on
 * success, offers a confirm dialog for return code "200127", and otherwise toasts the server
 * message.
 */
package com.quamevio.dejiaassistant.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.dialog.VerifyCodeDialog;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.CircleImageView;
import com.quamevio.dejiaassistant.view.EditTextWithDel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TransferAmountFragment extends BaseFragment implements View.OnClickListener {

    CircleImageView avatar;
    TextView nameView;
    TextView idView;
    TextView balanceView;
    EditTextWithDel amountInput;
    EditText remarkInput;
    Button submitButton;

    String userId;
    String userPic;
    String userName;
    /**
     * Numeric balance used for every limit check. It defaults to 0 when the intent lacks the
     * extra, in which case any positive input exceeds it.
     */
    double validAmount;
    /**
     * Raw text of the amount field as of the last edit. onClick parses it.
     */
    String amountText;
    /**
     * Rounded amount. It is kept in a field because the dialog callback sends it later.
     */
    double amount;
    /**
     * Kept so onSuccess can close the dialog once the server answers.
     */
    VerifyCodeDialog passwordDialog;

    @Override protected View createView() {
        View view = inflater.inflate(R.layout.fragment_transfer_money_2, null);
        idView = findView(view, R.id.tv_userid);
        submitButton = findView(view, R.id.btn_submit);
        nameView = findView(view, R.id.tv_name);
        balanceView = findView(view, R.id.tv_available_balance);
        avatar = findView(view, R.id.civ_head);
        amountInput = findView(view, R.id.et_transfer_amount);
        remarkInput = findView(view, R.id.et_remark);
        return view;
    }

    @Override protected void initData() {
        // The numeric balance drives the checks, while the separate string extra is only
        // displayed.
        validAmount = getActivity().getIntent().getDoubleExtra("valid_amount", 0);
        String showAmount = getActivity().getIntent().getStringExtra("show_valid_amount");
        Bundle bundle = getArguments();
        if (bundle != null) {
            nameView.setText(userName);
            // These keys match the ones TransferIdFragment puts into the bundle.
            userId = bundle.getString("no");
            userPic = bundle.getString("user_pic");
            userName = bundle.getString("name");
        }
        balanceView.setText("￥ " + showAmount);
        nameView.setText(userName);
        idView.setText("ID:" + userId);
        // The avatar is requested only for a non-empty URL. Otherwise the view keeps its layout
        // image.
        if (!TextUtils.isEmpty(userPic)) ImageLoader.getInstance().displayImage(userPic, avatar, MyApplication.getInstance().getHeadImageOptions());
    }

    @Override protected void initViews() {
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        amountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void onTextChange(CharSequence text, int start, int before, int count) {
                amountText = amountInput.getText().toString();
                double amountDouble = 0;
                // Text that fails to parse, such as empty or ".", leaves 0, which keeps submit
                // disabled.
                try {amountDouble = Double.parseDouble(amountText);} catch (Exception e) {e.printStackTrace();}
                // For example, with a balance of 50, typing 60 replaces the text with 50 formatted
                // to two decimals and moves the cursor to the end. That setText runs this watcher
                // again, and the second pass sets the button.
                if (amountDouble > validAmount) {
                    amountInput.setText(NetworkUtil.formatDecimal(validAmount, 2));
                    amountInput.setSelection(amountInput.getText().toString().trim().length());
                    return;
                }
                // Submit is enabled only for non-empty text that parsed to more than 0.
                submitButton.setEnabled(!TextUtils.isEmpty(amountText) && !(amountDouble <= 0));
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The amount is rounded to two decimals through the formatted string and parsed
                // back. This relies on the watcher, which enables the button only for text that
                // parsed.
                amount = Double.parseDouble(NetworkUtil.formatDecimal(Double.parseDouble(amountText), 2));
                // Checked again after rounding, since rounding can move the value relative to the
                // balance.
                if (amount > validAmount) {
                    ToastUtil.showShort(getActivity(), "余额不足");
                    return;
                }
                passwordDialog = new VerifyCodeDialog(getActivity(), new VerifyCodeDialog.VerifyCodeListener() {
                    @Override public void onConfirm(String password, String verifyCode) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            showLoading(getString(R.string.waitting), false);
                            String remark = remarkInput.getText().toString();
                            // An empty remark is replaced by a default text before sending.
                            if (TextUtils.isEmpty(remark)) remark = "转账";
                            ApiManager.getInstance().getMemberRecordApi().transferWallet(TransferAmountFragment.this, amount, userId, verifyCode, remark, password, "1",
                                    AppSettings.getInstance().getUserInfo().getAccountId(), "8");
                        } else ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                    }

                }, "8");
                passwordDialog.show();
                break;
        }
    }

    @Override public void onFailure(int id, String msg) {
        super.onFailure(id, msg);
        dismissLoading();
    }

    @Override public void onSuccess(int id, String msg, Object data) {
        super.onSuccess(id, msg, data);
        dismissLoading();
        BaseEntity baseEntity = (BaseEntity) data;
        // On success the caller gets RESULT_OK, then the dialog is closed and the activity ends.
        if (baseEntity.isSuccess()) {
            ToastUtil.showShort(getActivity(), "转账成功");
            getActivity().setResult(Activity.RESULT_OK);
            if (passwordDialog != null) passwordDialog.dismiss();
            getActivity().finish();
        } else if ("200127".equals(baseEntity.ret)) {
            if (passwordDialog != null) passwordDialog.dismiss();
            DialogFactory.getInstance().showConfirm(getActivity(), "", baseEntity.msg, "取消", "找回支付密码",
                    new DialogCallback() {
                        @Override public void onResult(int result) {
                            if (result == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent(activity, VerifyMobileActivity.class);
                                intent.putExtra("key_type", "7");
                                activity.startActivity(intent);
                            }
                        }
                    });
        } else ToastUtil.showShort(getActivity(), baseEntity.msg);
    }
}
