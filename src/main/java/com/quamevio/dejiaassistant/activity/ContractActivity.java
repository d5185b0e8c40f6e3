/*
 * Shows the user's electronic-coin balance and leads to the recharge, transfer, defaults and
 * detail screens. Each onResume shows a progress dialog and requests contract info, and a reply
 * under code 140 sets balance and the amount views. initData asks once for renege info, and a
 * reply under code 145 fills the penalty text. The balance field decides whether the transfer and
 * defaults rows open their screens. The title badge is driven by AppSettings on resume and by an
 * EventBus event, so the activity registers in initView and unregisters in onDestroy.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.ContracInfoEntity;
import com.quamevio.dejiaassistant.entity.ContractBreakEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.SecureLinkHandler;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ActionSheetDialog;
import com.quamevio.zxing.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 电子币管理
 */
public class ContractActivity extends ToolBarActivity implements View.OnClickListener {

    /**
     * These rows are wired to onClick in bindEvent; transfereeDetailsLayout and lineLayout are
     * shown only while a code 140 reply reports a positive frozen incoming amount.
     */
    LinearLayout signLayout, transferLayout, defaultsLayout, transfereeDetailsLayout;

    AutofitTextView contractAmountView;
    TextView freezeTransinAmountView;

    LinearLayout lineLayout;
    // 充值细则
    TextView agreeView;
    TextView breakView;
    // 标题右侧提示
    private TextView titleRightTipView;
    private TextView htkView;
    // 可用电子币
    double balance = 0;



    @Override
    protected void initView() {
        setContentView(R.layout.activity_contract);

        initTitleBar();

        // Pairs with the unregister in onDestroy; without it onEvent never receives posts.
        EventBus.getDefault().register(this);
        setTheme(R.style.ActionSheetStyleiOS7);
        signLayout = $(R.id.ll_qianyue);
        transferLayout = $(R.id.ll_zhuanrang);
        defaultsLayout = $(R.id.ll_weiyue);
        transfereeDetailsLayout = $(R.id.ll_transferee_details);
        contractAmountView = $(R.id.tv_contract_amount);
        freezeTransinAmountView = $(R.id.tv_freeze_transin_amount);

        lineLayout = $(R.id.ll_line);

        agreeView = $(R.id.tv_agree);
        htkView = $(R.id.tv_htk);
        breakView = $(R.id.tv_wyj);
    }

    @Override
    protected void initData() {
        // Requested once per creation, while contract info is fetched again on every resume.
        ApiManager.getInstance().getContractApiAlt().loadRenegeInfo(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first reply or failure to arrive closes this dialog, because both onSuccess and
        // onFailure dismiss it for any request code.
        showProgressDialog("请稍候...");
        // Needs stored user info, since getUserCode is called on it directly.
        ApiManager.getInstance().getContractApiAlt().loadContractInfo(this, AppSettings.getInstance().getUserInfo().getUserCode());
        MyApplication.getInstance().loadAesInfo();

        // ContractDetailActivity clears this flag in its initView, so the badge is hidden after
        // returning from the detail screen.
        if (AppSettings.getInstance().isContractTip()) {
            titleRightTipView.setVisibility(View.VISIBLE);
        } else {
            titleRightTipView.setVisibility(View.GONE);
        }

    }

    /**
     * The EventBus library calls this method for each posted EventEntity. Only the key
     * "htkMessageCount" acts, and it shows the badge without waiting for the next resume.
     */
    public void onEvent(EventEntity event) {
        if ("htkMessageCount".equals(event.key)) {
            titleRightTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void bindEvent() {
        initAgreementLink();
        signLayout.setOnClickListener(this);
        transferLayout.setOnClickListener(this);
        defaultsLayout.setOnClickListener(this);
        transfereeDetailsLayout.setOnClickListener(this);
    }

    private void initTitleBar() {
        toolBarView.setTitleTexts("返回", "电子币", null);
        bindBackClick();
        // The right button opens ContractDetailActivity on its first tab (the btnTitleRight case
        // in onClick).
        Button btnTitleRight = toolBarView.getBtnTitleRight();
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setText("明细");
        btnTitleRight.setTextColor(getResources().getColor(R.color.textcolor_gray));
        btnTitleRight.setOnClickListener(this);

        // Kept so that onResume and onEvent can switch the badge on and off.
        titleRightTipView = toolBarView.getTvTitleRightTip2();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 111 with RESULT_OK is handled: the scanner started from the sign action
        // sheet. Request 112 from the agreement link reaches only the superclass.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String str = data.getStringExtra("scan_result");
                Logger.logMessage("str:" + str);
                SecureLinkHandler.getInstance();
                SecureLinkHandler.openLink(str, this);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_qianyue: {

                if (CommonUtils.isUserTypeTwo()) {
                    DialogFactory.getInstance().showMessage(ContractActivity.this, "", getString(R.string.visitor_pay_tip), new DialogCallback() {

                        @Override
                        public void onResult(int which) {
                            // Only a which of -1 opens the recharge-money screen; any other result
                            // closes the dialog with no action.
                            if (-1 == which) {
                                startActivity(new Intent(ContractActivity.this, RechargeMoneyActivity.class));
                            }
                        }
                    });

                    return;
                }

                // Indices 0 to 2 below must follow the order of R.array.sm_type; any other index
                // does nothing.
                ActionSheetDialog.createBuilder(ContractActivity.this, getSupportFragmentManager())
                        .setCancelButtonTitle(R.string.cancel)
                        .setOtherButtonTitles(R.array.sm_type)
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheetDialog.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheetDialog actionSheet, boolean isCancel) {

                            }

                            @Override
                            public void onOtherButtonClick(ActionSheetDialog actionSheet, int index) {
                                switch (index) {
                                    case 0:
                                        startActivity(new Intent(ContractActivity.this, RechargeMoneyActivity.class));
                                        break;
                                    case 1:
                                        // The scanned text returns to onActivityResult under
                                        // request code 111.
                                        startActivityForResult(new Intent(ContractActivity.this, CaptureActivity.class).putExtra("isForContract", true), 111);

                                        break;
                                    case 2:
                                        startActivity(new Intent(ContractActivity.this, RechargeActivity1.class));
                                        break;

                                }

                            }
                        }).show();

            }
            break;
            case R.id.ll_zhuanrang:
                // Until a code 140 reply sets a positive balance, this tap only shows a toast. A
                // failed parse or an empty item list leaves balance at 0.
                if (balance > 0) {
                    startActivity(new Intent(this, TransferActivity.class));
                } else {
                    ToastUtil.showShort(this, "可用电子币不足");
                }
                break;
            case R.id.ll_weiyue:
                if (balance > 0) {
                    startActivity(new Intent(this, DefaultsActivity.class));
                } else {
                    ToastUtil.showShort(this, "可用电子币不足");
                }
                break;
            case R.id.ll_transferee_details:
                // Index 4 selects the fifth entry of ContractDetailActivity.tabTitles.
                startActivity(new Intent(this, ContractDetailActivity.class).putExtra("currentItem", 4));
                break;
            case R.id.btnTitleRight:
                startActivity(new Intent(this, ContractDetailActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        // Every failed request, whatever its code, gets the same network-error toast.
        dismissProgressDialog();
        ToastUtil.showShort(this, R.string.net_error);
    }

    @Override
    public void onSuccess(int requestCode, String method, Object obj) {
        super.onSuccess(requestCode, method, obj);
        dismissProgressDialog();
        switch (requestCode) {
            case 140:
                ContracInfoEntity entity = (ContracInfoEntity) obj;
                // When isSuccess is false, balance and all views keep their previous values.
                if (entity.isSuccess()) {


                    List<ContracInfoEntity.ContracInfoItem> items = entity.items;
                    if (items != null && items.size() > 0) {
                        ContracInfoEntity.ContracInfoItem item = items.get(0);
                        balance = 0;
                        try {
                            // For contract_amount "12.5", balance becomes 12.5. For an unparsable
                            // or null value the exception is swallowed and balance stays 0.
                            balance = Double.parseDouble(item.contract_amount);
                        } catch (Exception e) {
                        }
                        if (balance > 0) {
                            // Only the numeric contract_amount decides this branch; the text shown
                            // comes from show_contract_amount.
                            contractAmountView.setText(String.format("￥%s", item.show_contract_amount));
                        } else {
                            contractAmountView.setText(String.format("￥0.00"));
                        }
                        double tag3 = 0;
                        try {
                            tag3 = Double.parseDouble(item.freeze_transin_amount);
                        } catch (Exception e) {
                        }
                        // A positive frozen incoming amount shows the divider and the transferee
                        // row with show_freeze_transin_amount; zero or an unparsable value hides
                        // both.
                        if (tag3 > 0) {
                            lineLayout.setVisibility(View.VISIBLE);
                            transfereeDetailsLayout.setVisibility(View.VISIBLE);
                            double tag2 = 0;
                            try {
                                tag2 = Double.parseDouble(item.freeze_transin_amount);
                            } catch (Exception e) {
                            }
                            freezeTransinAmountView.setText(String.format("￥%s", item.show_freeze_transin_amount));
                        } else {
                            lineLayout.setVisibility(View.GONE);
                            transfereeDetailsLayout.setVisibility(View.GONE);
                        }

                    } else {
                        // A missing or empty item list resets the balance, so the transfer and
                        // defaults rows show the toast.
                        balance = 0;
                        contractAmountView.setText(String.format("￥0.00"));
                    }

                }

                break;

            case 145:
                if (obj != null) {
                    ContractBreakEntity bEntity = (ContractBreakEntity) obj;
                    if (bEntity.isSuccess() && bEntity.items != null && !bEntity.items.isEmpty()) {
                        String contract_break = bEntity.items.get(0).contract_break;
                        // Stays 0 when contract_break is missing or unparsable, which yields a 0.0
                        // percentage.
                        Double breaks =0d;
                        try{
                            breaks= Double.parseDouble(contract_break);
                        }catch (Exception e){
                        }
                        // The ratio is multiplied by 100 and printed as a double. For example,
                        // "0.5" gives 50.0, so the text contains "50.0%".
                        breakView.setText("违约扣除" + (breaks * 100) + "%违约金");
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 设置充值细则的点击事件
     */

    public void initAgreementLink() {
        // The span covers the whole string, so the entire text is the link.
        SpannableString spannableString1 = new SpannableString("充值细则");
        spannableString1.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The 0xFF alpha byte makes the link colour fully opaque.
                ds.setColor(0xFF389AE7);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View v) {
                // Opens agreement type "2" with the "hide" extra. Its request code 112 gets no
                // handling in onActivityResult.
                startActivityForResult(
                        new Intent(ContractActivity.this, UserAgreementActivity.class).putExtra("agreement_type", "2").putExtra("hide", "hide"), 112);
            }
        }, 0, "充值细则".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeView.setText(spannableString1);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        agreeView.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
