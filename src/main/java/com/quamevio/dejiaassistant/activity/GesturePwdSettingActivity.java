/*
 * Settings screen for the gesture lock. It has two switches kept in AppSettings, gesture password
 * and gesture road, plus a row that creates or changes the saved pattern. onResume checks whether
 * a pattern is saved. Without one, both switches are disabled and both settings are forced off.
 * With one, the road switch is usable only while the password switch is on. Turning the password
 * switch on or off sets the road switch to the same value, while the road switch changes only
 * itself.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.gesture.CreateGesturePasswordActivity;
import com.quamevio.dejiaassistant.gesture.GuideGesturePasswordActivity;
import com.quamevio.dejiaassistant.gesture.UnlockForChangeActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.view.SwitchButton;

/**
 * 手势密码设置
 */
public class GesturePwdSettingActivity extends ToolBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View changePwdView;
    private SwitchButton gesturePwdSwitch;
    private SwitchButton gestureRoadSwitch;
    private boolean pwdEnabled;
    private boolean roadEnabled;
    private TextView hintText;
    /**
     * Refreshed on each onResume. It decides the row's label and which screen the row opens.
     */
    private boolean hasPwd;

    private AppSettings settings = AppSettings.getInstance();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gesture_pwdsettinga);
        changePwdView = $(R.id.rl_chang_pwd);
        gesturePwdSwitch = $(R.id.gesture_pwd);
        gestureRoadSwitch = $(R.id.gesture_road);
        hintText = $(R.id.tv_hint);
    }

    @Override
    protected void initData() {
        // initData sets the switches from stored settings. onResume repeats this, so changes made
        // on other screens show up when the user returns.
        pwdEnabled = settings.isOpenGesturePwd();
        roadEnabled = settings.isOpenGestureRoad();
        gesturePwdSwitch.setChecked(pwdEnabled);
        gestureRoadSwitch.setChecked(roadEnabled);
    }

    @Override
    protected void bindEvent() {
        changePwdView.setOnClickListener(this);
        gesturePwdSwitch.setOnCheckedChangeListener(this);
        gestureRoadSwitch.setOnCheckedChangeListener(this);
        toolBarView.setTitleBar("返回", "手势密码设置", null);
        bindBackClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read through MyApplication's LockPatternUtils each time the screen resumes, so a pattern
        // created or cleared elsewhere is picked up.
        hasPwd = MyApplication.getInstance().getLockPatternUtils().savedPatternExists();
        pwdEnabled = settings.isOpenGesturePwd();
        roadEnabled = settings.isOpenGestureRoad();
        if (hasPwd) {
            hintText.setText("修改");
            gesturePwdSwitch.setEnabled(true);
            if (pwdEnabled){
                gestureRoadSwitch.setEnabled(true);
            }else
                gestureRoadSwitch.setEnabled(false);

            gesturePwdSwitch.setChecked(pwdEnabled);
            gestureRoadSwitch.setChecked(roadEnabled);
        }else {
            hintText.setText("创建");
            gesturePwdSwitch.setEnabled(false);
            gestureRoadSwitch.setEnabled(false);
            // With no saved pattern both stored flags are reset to false, so the settings never
            // report the gesture lock on without a pattern.
            settings.setOpenGesturePwd(false);
            settings.setOpenGestureRoad(false);
            gesturePwdSwitch.setChecked(false);
            gestureRoadSwitch.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chang_pwd://手势密码修改密码
                // A saved pattern leads to UnlockForChangeActivity. Without one the row opens
                // GuideGesturePasswordActivity.
                if (hasPwd){
                    startActivity(new Intent(GesturePwdSettingActivity.this, UnlockForChangeActivity.class));
                }else {
                    startActivity(new Intent(GesturePwdSettingActivity.this, GuideGesturePasswordActivity.class));

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode, so any result of 115 opens the
        // create-pattern screen.
        switch (resultCode) {
            case 115:
                startActivity(new Intent(GesturePwdSettingActivity.this, CreateGesturePasswordActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // The road flag follows the password flag. E.g. switching the password off stores
            // false for both and disables the road switch, and switching it on stores true for
            // both and enables the road switch.
            case R.id.gesture_pwd:
                pwdEnabled = isChecked;
                gesturePwdSwitch.setChecked(pwdEnabled);
                settings.setOpenGesturePwd(pwdEnabled);
                roadEnabled = isChecked;
                gestureRoadSwitch.setChecked(roadEnabled);
                settings.setOpenGestureRoad(roadEnabled);
                if (pwdEnabled)
                    gestureRoadSwitch.setEnabled(true);
                else gestureRoadSwitch.setEnabled(false);
                break;
            // The road switch changes only its own stored flag and leaves the password setting as
            // it is.
            case R.id.gesture_road:
                roadEnabled = isChecked;
                gestureRoadSwitch.setChecked(roadEnabled);
                settings.setOpenGestureRoad(roadEnabled);
                break;
        }
    }
}
