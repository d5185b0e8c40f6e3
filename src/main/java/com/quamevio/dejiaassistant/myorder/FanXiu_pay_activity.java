/*
 * Repair-payment screen with two payment buttons. Quick pay opens FastPayActivity with a "url"
 * extra. Wallet pay opens a password dialog and, when that dialog reports a correct password,
 * calls the mall API payment method with the stored user's id and the entered password.
 */
package com.quamevio.dejiaassistant.myorder;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.storage.AppSettings;

/**
 * 返修付款
 */
public class FanXiu_pay_activity extends ToolBarActivity implements
		View.OnClickListener {
	/**
	 * Reused for each outgoing intent built in onClick.
	 */
	private Intent intent;
	private Button quickPayButton, purseButton;
	private TextView serviceMoneyText, backDescText;

	@Override
	protected void initView() {
		setContentView(R.layout.order_activity_fanxiu_pay);
		bindViews();
	}

	private void bindViews() {
		toolBarView.setHeaderText("返回", "返修付款", null);
		bindBackClick();
		backDescText = findViewById(R.id.tv_back_shuoming);
		serviceMoneyText = findViewById(R.id.tv_service_money);
		purseButton = findViewById(R.id.btn_purse_pay);
		quickPayButton = findViewById(R.id.btn_quick_money_pay);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void bindEvent() {
		// This relies on bindViews having run in initView; otherwise the buttons are still null
		// here.
		quickPayButton.setOnClickListener(this);
		purseButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_quick_money_pay:
			// 快钱支付
			intent = new Intent(this, FastPayActivity.class);
			// The extra value is the literal text "pay_url".
			intent.putExtra("url", "pay_url");
			startActivity(intent);
			break;
		case R.id.btn_purse_pay:
			// 钱包支付密码框
			new PayPwdDialog(FanXiu_pay_activity.this,
					new PayPwdDialog.PayPwdListener() {

						@Override
						public void onComplete(String password,
								boolean isPasswordRight) {
							// Nothing happens on a wrong password; the payment call is made only
							// when the dialog flags the password as right.
							if (isPasswordRight) {
								// The user id is read from AppSettings at the time of the call,
								// and the password is passed on as entered.
								ApiManager.getInstance().getMallApi()
										.payCarByAlipay(FanXiu_pay_activity.this,
												AppSettings.getInstance()
														.getUserInfo().getUserId(), "order_no", "amount", password);
							}
						}

						@Override
						public void onCancel() {
							// 取消支付
						}
					}, true).show();
			break;
		default:
			break;
		}
	}

}
