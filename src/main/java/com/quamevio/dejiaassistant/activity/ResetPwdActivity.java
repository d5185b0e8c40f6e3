/*
 * Lets the user set a new login password (type 1) or payment password (type 2) using the sessionid
 * and check_code handed over in the launching Intent. initData adapts the form to the type: type 2
 * uses numeric password input and shows the ID card row. afterTextChanged caches the field texts
 * and enables submit only when the required fields are filled. onClick validates and sends the
 * request for the type, and onSuccess closes with RESULT_OK when the server accepts it.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;
import com.quamevio.dejiaassistant.view.PwdLinearLayout;
import com.quamevio.dejiaassistant.view.ToolBarView;

/**
 * 重置密碼和修改支付密码
 */
public class ResetPwdActivity extends BaseActivity implements TextWatcher,View.OnClickListener {

	private EditTextWithDel newPwdInput,surePwdInput;	// 新密码、确认密码
	private PwdLinearLayout newPwdLayout,surePwdLayout; //密码框
	private Button submitButton; // 提交密码按钮
	private ToolBarView toolbar;
	private EditTextWithDel idCardInput; //身份证
	private LinearLayout idCardLayout; //　身份证布局
	private String idCard,newPwd,surePwd; //  身份证号码、新密码、确认密码
	/**
	 * Read from the "type" extra with -1 as default; a value other than 1 or 2 gets the login
	 * layout but sends no request.
	 */
	private int type; // 根据type重置登录密码(1)或者修改支付密码(2)
	private String sessionId;
	private String checkCode; // 短信验证码
	private TextView pwdLabel; // 新密码标签



	@Override
	protected void initView() {
		setContentView(R.layout.activity_reset_pwd);
		newPwdLayout = $(R.id.pll_pwd_new);
		surePwdLayout = $(R.id.pll_pwd_sure);
		newPwdInput = newPwdLayout.getEdittext();
		surePwdInput = surePwdLayout.getEdittext();
		idCardInput = $(R.id.et_idcard);
		submitButton = $(R.id.btn_submit);
		toolbar = $(R.id.toolbar);
		idCardLayout = $(R.id.ll_idcard);
		pwdLabel = $(R.id.tv_label_pwd_new);
		
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);//重置登录密码或者修改支付密码
		sessionId = intent.getStringExtra("sessionid");
		checkCode = intent.getStringExtra("check_code");
		submitButton.setEnabled(false);
		if (2 == type) { //支付密码
			newPwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			surePwdInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			idCardLayout.setVisibility(View.VISIBLE);
			toolbar.setTextTitleCenter("修改支付密码");
			pwdLabel.setText("新支付密码");
		} else {
			pwdLabel.setText("新登录密码");
			toolbar.setTextTitleCenter("修改登录密码");
			idCardLayout.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_submit:
				// newPwd and surePwd are non-null here because the button is enabled only inside
				// afterTextChanged, which sets them first.
				if(!newPwd.equals(surePwd)){
					ToastUtil.showShort(this,"两次密码不一致，请重新输入");
				} else {
					// A payment password must be exactly 6 characters, e.g. "12345" or "1234567"
					// is rejected; login passwords have no length check here.
					if (2 == type && newPwd.length() != 6) {// 修改支付密码
						ToastUtil.showShort(this, "请输入6位的支付密码");
					} else {// 请求网络
						if (NetworkUtil.isNetworkAvailable()) {
							if (type == 1) {// 重置登录密码
								// The account comes from the stored user info, and idCard is
								// passed as whatever the hidden ID card field holds.
								ApiManager.getInstance().getMemberApi().findBackPassword(this, AppSettings.getInstance().getUserInfo().getAccount(), checkCode, sessionId, idCard, newPwd);

							} else if (type == 2) {// 修改支付密码
								ApiManager.getInstance().getMemberRecordApi().retrievePayPassword(this, idCard, newPwd, checkCode, sessionId);
							}
						} else {
							ToastUtil.showShort(this, R.string.network_unavailable);
						}
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void bindEvent() {
		submitButton.setOnClickListener(this);
		newPwdInput.addTextChangedListener(this);
		surePwdInput.addTextChangedListener(this);
		idCardInput.addTextChangedListener(this);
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
		idCard = idCardInput.getText().toString();
		newPwd = newPwdInput.getText().toString();
		surePwd = surePwdInput.getText().toString();
		//只要有输入上述其中一项为空时禁用掉提交按钮
		if(idCardLayout.getVisibility()==View.VISIBLE&&TextUtils.isEmpty(idCard)||TextUtils.isEmpty(newPwd)||TextUtils.isEmpty(surePwd)){
			submitButton.setEnabled(false);
		}else{
			submitButton.setEnabled(true);
		}
	}


	@Override
	public void onSuccess(int requestCode, String message, Object data) {
		super.onSuccess(requestCode, message, data);
		dismissProgressDialog();
		// A null response leaves the screen open with no message.
		if(data!=null){
			BaseEntity baseEntity = (BaseEntity) data;
			if(baseEntity.isSuccess()){
				ToastUtil.showShort(this,"密码修改成功");
				setResult(RESULT_OK);
				finish();
			}else{
				ToastUtil.showShort(this,baseEntity.msg);
			}
		}
	}

	@Override
	public void onFailure(int requestCode, String err) {
		super.onFailure(requestCode, err);
		dismissProgressDialog();
		ToastUtil.showShort(this, R.string.connect_server_error);
	}


}
