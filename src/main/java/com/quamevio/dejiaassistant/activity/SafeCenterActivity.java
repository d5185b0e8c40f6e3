/*
 * Shows the account security menu and sends each tapped row to its verification or settings
 * screen. Every onResume redraws the rows from the stored user info and engine settings, then
 * fetches the archives card status and relabels that row when the reply arrives. The fetched
 * status and, once verified, the card details are kept in fields so a later tap on the archives
 * row can forward them. Phone changes pass through a confirm dialog. Changing an existing email
 * passes through a verification screen, and onActivityResult picks up its result before the edit
 * screen opens.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.entity.CardStatusEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;

public class SafeCenterActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout pwdLoginLayout;
    private RelativeLayout payPwdLayout;
    private RelativeLayout gesturePwdLayout;
    private RelativeLayout mobileNumberLayout;
    private RelativeLayout mailLayout;
    private RelativeLayout bankCardLayout;
    private RelativeLayout archivesLayout;
    private RelativeLayout mallLayout;

    private TextView gesturePwdText;
    private TextView mobileNumberText;
    private TextView mailText;
    private TextView bankCardText;
    private TextView archivesText;
    private TextView mallNoText;

    private PayPwdDialog verifyDialog;
    /**
     * Reused across calls to showPhoneVerifyDialog; the inner click listeners dismiss the dialog
     * through this field rather than a local.
     */
    AlertDialog dialog;

    /**
     * Request codes for the two VerifyMobileActivity launches started for a result;
     * onActivityResult has a branch only for modifyEmailRequestCode.
     */
    private final int verifyRequestCode = 1;
    private final int modifyEmailRequestCode = 3;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_safe_center);
        pwdLoginLayout = findView(R.id.rl_pwd_login);
        payPwdLayout = findView(R.id.rl_pwd_pay);
        gesturePwdLayout = findView(R.id.rl_pwd_gesture);
        mobileNumberLayout = findView(R.id.rl_mobile_number);
        mailLayout = findView(R.id.rl_mail);
        bankCardLayout = findView(R.id.rl_bank_card);

        gesturePwdText = findView(R.id.tv_pwd_gesture);
        mobileNumberText = findView(R.id.tv_mobile_number);
        mailText = findView(R.id.tv_mail);
        bankCardText = findView(R.id.tv_bank_card);
        archivesLayout = findView(R.id.rl_archives);
        archivesText = findView(R.id.tv_archives);
        mallLayout = findView(R.id.rl_7Mall);
        mallNoText = findView(R.id.tv_mall_no);
    }

    @Override
    protected void initData() {

    }

    /**
     * Starts at "-2", which matches none of the status branches in onResume. Until a fetch
     * succeeds, the label keeps its layout text and an archives tap forwards "-2".
     */
    private String archivesCardStatus = "-2";
    /**
     * Filled only when the status is "1". They are not cleared when a later fetch returns another
     * status, but onClick forwards them only while the status is "1".
     */
    private String cardNo;
    private String cardName;
    private String cardType;
    private String cardTypeVal;

    @Override
    protected void onResume() {
        super.onResume();
        refreshSafeItems();
        // Runs on every resume, after refreshSafeItems. The reply arrives asynchronously and
        // touches only the archives label and fields.
        ApiManager.getInstance().getMemberApi().getCardStatus(new RequestCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                if (data != null) {
                    CardStatusEntity entity = (CardStatusEntity) data;
                    // Only the first item of a successful, non-empty reply is used. A null reply,
                    // a failed reply or an empty list leaves the label and fields unchanged.
                    if (entity.isSuccess() && entity.items != null && !entity.items.isEmpty()) {
                        CardStatusEntity.CardStatusInfo info = entity.items.get(0);
                        archivesCardStatus = info.archives_card_status;
                        // Status to label: "-1" awaiting verification, "0" under review, "1"
                        // verified, "2" rejected. Any other value leaves the text as it was.
                        if ("-1".equals(archivesCardStatus)) {
                            archivesText.setText("待认证 ");
                        } else if ("0".equals(archivesCardStatus)) {
                            archivesText.setText("审核中 ");
                        } else if ("1".equals(archivesCardStatus)) {
                            archivesText.setText("已认证");
                            cardNo = info.card_no;
                            cardName = info.name;
                            cardType = info.card_type;
                            cardTypeVal = info.card_type_val;

                        } else if ("2".equals(archivesCardStatus)) {
                            archivesText.setText("审核不通过");
                        }
                        // For "0" or "1", the stored front and back images in AppSettings are
                        // reset to empty strings.
                        if ("0".equals(archivesCardStatus) || "1".equals(archivesCardStatus)) {
                            AppSettings.getInstance().setCarImgFront("");
                            AppSettings.getInstance().setCarImgBack("");
                        }
                    }
                }

            }

            // Failures are ignored, so the row keeps whatever it showed before.
            @Override
            public void onFailure(int retCode, String retMsg) {
            }
        }, AppSettings.getInstance().getUserInfo().getUserNo());

    }

    @Override
    protected void bindEvent() {
        // The mall row gets no click listener, so only the seven other rows reach onClick.
        pwdLoginLayout.setOnClickListener(this);
        payPwdLayout.setOnClickListener(this);
        gesturePwdLayout.setOnClickListener(this);
        mobileNumberLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        archivesLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Cases that start their own screen leave intent null. The others set intent and share the
        // startActivity call after the switch.
        switch (v.getId()) {
            case R.id.rl_pwd_login:
                // Login password opens the verification screen with key_type "2", started for a
                // result under verifyRequestCode.
                Intent intent1 = new Intent(this, VerifyMobileActivity.class);
                intent1.putExtra("key_type", "2");
                startActivityForResult(intent1, verifyRequestCode);

                break;
            case R.id.rl_pwd_pay:
                // Pay password reuses intent1 with key_type "7" and is started without a request
                // code.
                intent1 = new Intent(this, VerifyMobileActivity.class);
                intent1.putExtra("key_type", "7");
                startActivity(intent1);
                break;
            case R.id.rl_pwd_gesture:
                intent = new Intent(this, GesturePwdSettingActivity.class);
                break;
            case R.id.rl_mobile_number:
                showPhoneVerifyDialog();
                break;
            case R.id.rl_mail:
                // With no stored email, the edit screen opens directly with key_type "0". With an
                // email, verification runs first with key_type "3", and onActivityResult then
                // opens the edit screen with the returned code.
                if (TextUtils.isEmpty(AppSettings.getInstance().getUserInfo().getEmail())) {
                    intent = new Intent(this, ModifyEmailActivity.class);
                    intent.putExtra("key_type", "0");
                } else {
                    intent1 = new Intent(this, VerifyMobileActivity.class);
                    intent1.putExtra("key_type", "3");
                    startActivityForResult(intent1, modifyEmailRequestCode);
                }
                break;
            case R.id.rl_bank_card:
                intent = new Intent(this, BankListActivity.class);
                break;
            case R.id.rl_archives:
                intent = new Intent(this, ArchivesCenterActivity.class)
                        .putExtra("archives_card_status", archivesCardStatus);
                // Card details are added only for status "1"; any other status sends just the
                // status string.
                if ("1".equals(archivesCardStatus)) {
                    intent.putExtra("card_no", cardNo);
                    intent.putExtra("card_name", cardName);
                    intent.putExtra("card_type", cardType);
                    intent.putExtra("card_type_val", cardTypeVal);
                }
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Intent mIntent;
        // Cancelled results and results without data are dropped. check_code and sessionid are
        // read before the switch and are null if the returning screen did not put them.
        if (RESULT_OK == resultCode && intent != null) {
            String checkCode = intent.getStringExtra("check_code");
            String sessionid = intent.getStringExtra("sessionid");
            switch (requestCode) {

                // The code and session returned by verification go to the edit screen as the old
                // values, with key_type "3".
                case modifyEmailRequestCode:
                    mIntent = new Intent(this, ModifyEmailActivity.class);
                    mIntent.putExtra("key_type", "3");
                    mIntent.putExtra("old_check_code", checkCode);
                    mIntent.putExtra("old_sessionid", sessionid);
                    startActivity(mIntent);
                    break;
            }
        }
    }

    public void showPhoneVerifyDialog() {
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // repeated taps do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_2, null);
            // The dialog is shown before its window content is replaced, because showing an
            // AlertDialog installs its own layout into the window and would overwrite a view set
            // earlier.
            dialog = new AlertDialog.Builder(this, 2).create();
            dialog.show();
            dialog.getWindow().setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            TextView textView = view.findViewById(R.id.tv_dialog_content);
            TextView textView1 = view.findViewById(R.id.tv_submit);
            TextView textView2 = view.findViewById(R.id.tv_cancle);
            // The mobile number is read from AppSettings each time the dialog is built.
            textView.setText("当前手机号：" + AppSettings.getInstance().getUserInfo().getMobile());
            textView2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            textView1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent;
                    // Both branches end at the verification screen with key_type "4". User type
                    // "1" must first pass PayPwdDialog, and only onComplete with isCheck true
                    // continues; cancelling it does nothing.
                    if (AppSettings.getInstance().getUserType().equals("1")) {

                        verifyDialog = new PayPwdDialog(SafeCenterActivity.this, new PayPwdDialog.PayPwdListener() {

                            @Override
                            public void onComplete(String psd, boolean isCheck) {
                                if (isCheck) {
                                    Intent intent = new Intent(SafeCenterActivity.this, VerifyMobileActivity.class);
                                    intent.putExtra("key_type", "4");
                                    SafeCenterActivity.this.startActivity(intent);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, false);
                        verifyDialog.show();
                    } else {
                        intent = new Intent(SafeCenterActivity.this, VerifyMobileActivity.class);
                        intent.putExtra("key_type", "4");
                        SafeCenterActivity.this.startActivity(intent);
                    }

                }
            });
            dialog.show();
        }

    }

    /**
     * Called on each resume before the status fetch. In the settings-driven branch it only hides
     * rows and never makes one visible again.
     */
    private void refreshSafeItems() {
        AppSettings.UserInfo2 userInfo = AppSettings.getInstance().getUserInfo();
        mobileNumberText.setText(userInfo.getMobile());
        String email = userInfo.getEmail();
        // An empty email leaves the row text as laid out instead of clearing it.
        if (!TextUtils.isEmpty(email)) {
            mailText.setText(email);
        }
        // With no mall number the mall row is hidden, and neither branch below makes it visible
        // again.
        if (!TextUtils.isEmpty(userInfo.getMall7No())) {
            mallNoText.setText(userInfo.getMall7No());
        } else {
            mallLayout.setVisibility(View.GONE);
        }
        // User type "2" gets a fixed set: login password, gesture password and mobile rows shown,
        // every other row hidden, regardless of the engine settings.
        if ("2".equals(AppSettings.getInstance().getUserType())) {
            pwdLoginLayout.setVisibility(View.VISIBLE);
            gesturePwdLayout.setVisibility(View.VISIBLE);
            mobileNumberLayout.setVisibility(View.VISIBLE);
            payPwdLayout.setVisibility(View.GONE);
            mallLayout.setVisibility(View.GONE);
            mailLayout.setVisibility(View.GONE);
            bankCardLayout.setVisibility(View.GONE);
            archivesLayout.setVisibility(View.GONE);
        } else {
            //配置为空时隐藏对应入口
            String pwdLoginSetting = ModelEnginePrefs.getInstance().getSelfSetting013001();
            String payPwdSetting = ModelEnginePrefs.getInstance().getSelfSetting013002();
            String gesturePwdLayoutSetting = ModelEnginePrefs.getInstance().getSelfSetting013003();
            String mallLayoutSetting = ModelEnginePrefs.getInstance().getSelfSetting013004();
            String mobileSetting = ModelEnginePrefs.getInstance().getSelfSetting013005();
            String mailSetting = ModelEnginePrefs.getInstance().getSelfSetting013006();
            String bankSetting = ModelEnginePrefs.getInstance().getSelfSetting013007();
            String archivesSetting = ModelEnginePrefs.getInstance().getSelfSetting013008();

            // A null setting counts as empty too, since TextUtils.isEmpty treats null and ""
            // alike.
            if (TextUtils.isEmpty(pwdLoginSetting)) {
                pwdLoginLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(payPwdSetting)) {
                payPwdLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(gesturePwdLayoutSetting)) {
                gesturePwdLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(mallLayoutSetting)) {
                mallLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(mobileSetting)) {
                mobileNumberLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(mailSetting)) {
                mailLayout.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(bankSetting)) {
                bankCardLayout.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(archivesSetting)) {
                archivesLayout.setVisibility(View.GONE);
            }
        }
    }
}
