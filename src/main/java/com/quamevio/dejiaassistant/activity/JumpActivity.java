/*
 * Handles an entry from outside the app with a "type" extra of change_pwd, forget_pwd or
 * activation, plus a "uid" extra. Everything happens in onCreate. Depending on the type and the
 * current login, it starts phone verification, the forgotten-password screen or login selection,
 * or first asks whether to log out. onActivityResult chains the steps by request code: 2 (login
 * for a password change) leads to verification as 0. Codes 0, 1 and 3 end this activity with
 * RESULT_OK. Any result other than RESULT_OK closes it.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.MyInfoEntity;
import com.quamevio.dejiaassistant.storage.AppDataCache;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.PushManager;
import com.welvelix.im.db.DbManager;

public class JumpActivity extends ToolBarActivity {
    private String intentUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSettings.getInstance().setBackground(false);
        toolBarView.setTitles("返回", getResources().getString(R.string.app_name), null);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        intentUid = intent.getStringExtra("uid");
        Logger.logMessage("intentUid: " + intentUid);
        Intent i = new Intent();
        boolean login = AppSettings.getInstance().isLoginState();
        // Stays null when nobody is logged in, so the uid comparison below can only match a
        // logged-in account.
        String currentUid = null;
        if (login) {
            currentUid = AppSettings.getInstance().getUserInfo().getUid();
        }
        // A type other than the three handled ones starts nothing and leaves this activity open
        // with only its toolbar.
        if ("change_pwd".equals(type)) {
            if (login) {
                // A password change for the account already logged in skips login and goes
                // straight to verification. A null uid or a different uid asks to log out first.
                if (intentUid != null && intentUid.equals(currentUid)) {
                    i.setClass(JumpActivity.this, VerifyMobileActivity.class);
                    i.putExtra("key_type", "2");
                    startActivityForResult(i, 0);
                } else {
                    DialogFactory.getInstance().showMessage(JumpActivity.this, "", "是否退出当前已登陆账号?", new DialogCallback() {

                        @Override
                        public void onResult(int which) {
                            // The positive button logs out and opens login as request 2; any other
                            // answer closes this activity.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                clearLoginState();
                                Intent i = new Intent(JumpActivity.this,
                                        LoginTypeSelectActivity.class)
                                        .putExtra("isFromOtherApplication", "change_pwd").putExtra("intentUid", intentUid);
                                startActivityForResult(i, 2);
                            } else {
                                finish();
                            }
                        }
                    });
                }
            } else {
                startActivityForResult(new Intent(this, LoginTypeSelectActivity.class)
                                .putExtra("isFromOtherApplication", "change_pwd").putExtra("intentUid", intentUid),
                        2);
            }

        } else if ("forget_pwd".equals(type)) {// 跳转到忘记密码页面
            // Forgotten password needs no login check; its result comes back as request 1.
            startActivityForResult(
                    new Intent(this, ForgetPwdActivity.class)
                            .putExtra("isFromOtherApplication", "forget_pwd").putExtra("login_type", "1"), 1);

        } else if ("activation".equals(type)) {
            if (login) {
                // Activation asks to log out whenever anyone is logged in, without comparing uids.
                DialogFactory.getInstance().showMessage(this, "", "是否退出当前已登陆账号?", new DialogCallback() {

                    @Override
                    public void onResult(int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            clearLoginState();
                            Intent i = new Intent(JumpActivity.this,
                                    LoginTypeSelectActivity.class)
                                    .putExtra("isFromOtherApplication", "activation").putExtra("intentUid", intentUid);
                            startActivityForResult(i, 3);
                        } else {
                            finish();
                        }
                    }
                });

            } else {
                startActivityForResult(new Intent(this, LoginTypeSelectActivity.class)
                                .putExtra("isFromOtherApplication", "activation").putExtra("intentUid", intentUid),
                        3);
            }
        }

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {

    }

    /**
     * Drops the local session: releases the database, clears the login flag, user info and token,
     * resets the cached profile and sync time, empties the address list and stops push. Both
     * logout dialogs call it before opening login.
     */
    private void clearLoginState() {
        DbManager.release();
        AppSettings.getInstance().setLoginState(false);
        AppSettings.getInstance().getUserInfo().clear();
        AppSettings.getInstance().setToken(null);
        AppDataCache.getInstance().setMyInfo((MyInfoEntity.MyInfoItem) null);
        AppDataCache.getInstance().setLastSyncTime(0L);
        MyApplication.getInstance().addressList.clear();
        PushManager.stopPush();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, closes this activity without
        // setting a result.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                    // 验证手机号码页面完成自身使命，退出
                    setResult(RESULT_OK, null);
                    finish();
                    break;
                case 1:
                    setResult(RESULT_OK, null);
                    finish();
                    break;
                case 2:
                    // Example: change_pwd while logged out goes login (request 2), then
                    // verification (request 0), then case 0 returns RESULT_OK and finishes.
                    Intent i = new Intent(this, VerifyMobileActivity.class);
                    i.putExtra("key_type", "2");
                    startActivityForResult(i, 0);
                    break;
                case 3:
                    setResult(RESULT_OK, null);
                    finish();
                    break;
                default:
                    break;
            }

        } else {
            finish();
        }

    }
}
