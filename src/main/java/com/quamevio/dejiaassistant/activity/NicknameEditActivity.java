/*
 * Lets the user change the nickname kept in AppSettings. The current nickname is placed in the box
 * and the toolbar's right button serves as the save button. A click sends the trimmed new name
 * with updateNickname, with this activity as the callback. A successful reply writes the same name
 * into the local user info and closes the screen; a rejection or failure shows a toast and leaves
 * the screen open.
 */
package com.quamevio.dejiaassistant.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;
import com.quamevio.dejiaassistant.view.ToolBarView;

public class NicknameEditActivity extends BaseActivity implements View.OnClickListener {
    ToolBarView toolBar;
    private EditTextWithDel nicknameEdit;
    Button saveButton;
    /**
     * Trimmed name captured at click time. onSuccess stores this value, not the box's current
     * text.
     */
    String nickname;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_nickname);
        toolBar = findView(R.id.toolbar);
        nicknameEdit = findView(R.id.et_nickname);
        saveButton = toolBar.getBtnTitleRight();
    }

    @Override
    protected void initData() {
        AppSettings.UserInfo2 userInfo = AppSettings.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
			nicknameEdit.setText(userInfo.getNickName());
			// Puts the cursor after the last character of the current nickname.
			nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
        }
        // Reuses the toolbar's right button as the save button.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.save));
    }

    @Override
    protected void bindEvent() {
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the save button is registered, so every click is treated as a save.
        nickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showShort(NicknameEditActivity.this, "昵称不能不空");
        } else if (nickname.equals(AppSettings.getInstance().getUserInfo().getNickName())) {
            ToastUtil.showShort(NicknameEditActivity.this, "两次昵称不能相同");
        } else {
            if (NetworkUtil.isNetworkAvailable()) {
                this.showProgressDialog(getString(R.string.submiting));
                // The progress dialog is dismissed in onSuccess or onFailure.
                ApiManager.getInstance().getMemberRecordApi().updateNickname(this, nickname);
            } else {
                ToastUtil.showShort(NicknameEditActivity.this, R.string.network_unavailable);
            }
        }
    }

    @Override
    public void onSuccess(int url, String method, Object data) {
        super.onSuccess(url, method, data);
        // The reply is not checked by id; any success reply is read as a BaseEntity.
        BaseEntity entity = (BaseEntity) data;
        if (entity.isSuccess()) {
            // The local copy changes only after the server accepts, so a rejected name never
            // reaches AppSettings.
            AppSettings.getInstance().getUserInfo().setNickName(nickname);
            finish();
        } else {
            ToastUtil.showShort(NicknameEditActivity.this, entity.msg);
        }
        this.dismissProgressDialog();
    }

    @Override
    public void onFailure(int url, String method) {
        super.onFailure(url, method);
        ToastUtil.showShort(NicknameEditActivity.this, "修改失败，请稍后再试");
        this.dismissProgressDialog();
    }

}
