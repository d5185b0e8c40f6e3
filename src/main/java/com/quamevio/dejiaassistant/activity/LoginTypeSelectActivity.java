/*
 * Lets the user choose between the two log-in screens and relays the chosen screen's result to the
 * screen that started this one.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.AppUpdater;
import com.quamevio.dejiaassistant.util.Logger;

public class LoginTypeSelectActivity extends ToolBarActivity implements View.OnClickListener{
    @Override
    protected void initView() {
        setContentView(R.layout.login_type_select);
        toolBarView.setTitles(getString(R.string.title_left), getString(R.string.login_btn_text), null);
        // An update check runs each time this screen is built.
        AppUpdater.getInstance().checkUpdate(this,false);
    }

    @Override
    protected void initData() {
        findViewById(R.id.ll_dealer).setOnClickListener(this);
        findViewById(R.id.ll_common).setOnClickListener(this);
    }
    @Override
    protected void bindEvent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the stored user type whenever this screen comes back to the front, so a type
        // written by a log-in screen left without logging in does not linger. Each log-in screen
        // writes its own type before sending.
        AppSettings.getInstance().setUserType("");
        Logger.logDebug("xxxx","user_type--"+AppSettings.getInstance().getUserType());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_dealer:
                // Every extra this screen received, such as the unlock-page flags, is forwarded to
                // the chosen log-in screen under request code 0.
                startActivityForResult(new Intent(this, LoginActivity.class).putExtras(getIntent()), 0);
                break;
            case R.id.ll_common:
                startActivityForResult(new Intent(this, LoginCommonUserActivity.class).putExtras(getIntent()), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The log-in screen's result (RESULT_OK for another app, 448 for the gesture screens) goes
        // back to the screen that asked for the log-in.
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        }
    }
}
