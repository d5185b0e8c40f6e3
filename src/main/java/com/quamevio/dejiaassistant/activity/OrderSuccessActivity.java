/*
 * Shows the result of a completed payment, taking amount, order number and payment method from
 * intent extras. Behaviour depends on whether pay_order_id splits on commas into two or more
 * numbers with a non-empty second part. If it does, a tip states how many orders were made, and
 * tapping the order number lists them all in a dialog. The detail button then goes to the order
 * list, as it does for order_type "4". Otherwise the detail button opens the single order's
 * details. Leaving by the back key or the toolbar's left button posts a close event on the default
 * EventBus before finishing.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.myorder.MyOrderActivity;
import com.quamevio.dejiaassistant.myorder.OrderDetailsActivity;
import com.quamevio.dejiaassistant.util.StringUtil;

import de.greenrobot.event.EventBus;

public class OrderSuccessActivity extends ToolBarActivity implements
		View.OnClickListener {

	private String payPrice;
	private String payOrderId;
	private String orderType;
	private TextView payTypeText;
	private TextView priceText;
	private TextView orderNoText;
	private TextView tipText;
	private Button detailButton;
	private Button homeButton;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_success);
		toolBarView.setTitleTexts("返回", "支付成功", "");
		toolBarView.getBtnTitleLeft().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		payTypeText = findView(R.id.tv_pay_type);
		priceText = findView(R.id.tv_price);
		detailButton = findView(R.id.btn_order_detail);
		homeButton = findView(R.id.btn_back_home);
		orderNoText = findView(R.id.tv_order_no);
		tipText = findView(R.id.tv_tip);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		payPrice = intent.getStringExtra("pay_price");
		payOrderId = intent.getStringExtra("pay_order_id");
		// pay_type 1, 2 and 3 pick a payment-method label; any other value, including the default
		// 0, leaves the field as laid out.
		int payType = intent.getIntExtra("pay_type", 0);
		orderType = intent.getStringExtra("order_type");
		orderNoText.setText(payOrderId);
		priceText.setText("¥" + payPrice);
		if (payType == 1) {
			payTypeText.setText(getString(R.string.pay_kj));
		} else if (payType == 2) {
			payTypeText.setText(getString(R.string.pay_qb));
		} else if (payType == 3) {
			payTypeText.setText(getString(R.string.pay_htk));
		}
	}

	/**
	 * Filled in bindEvent from pay_order_id, then read by the click handler and the dialog.
	 */
	String[] orderNumbers;

	@Override
	protected void bindEvent() {
		detailButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		// E.g. "A1,B2,C3" gives 3 parts and the tip says 3; "A1," gives one part, since split
		// drops trailing empties, and "A1,,B2" has an empty second part, so both count as a single
		// order.
		orderNumbers = payOrderId.split(",");
		if (orderNumbers == null || orderNumbers.length < 2
				|| StringUtil.isEmpty(orderNumbers[1])) {
			tipText.setVisibility(View.GONE);
			// Removes the arrow so the number does not look tappable; no click listener is set in
			// this branch.
			orderNoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("系统已将您的订单拆分为" + orderNumbers.length + "份");
			orderNoText.setOnClickListener(this);
			orderNoText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_arrow_right, 0);
		}
	}

	@Override
	public void onBackPressed() {
		EventBus.getDefault().post(
				new EventEntity("EVENT_KEY_CLOSE", null));
		finish();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.tv_order_no:
				showOrderNumbers();
				break;
			case R.id.btn_order_detail:
				// Type "4" always goes to the order list, even for a single order.
				if ((orderNumbers == null || orderNumbers.length < 2 || StringUtil
						.isEmpty(orderNumbers[1])) && !"4".equals(orderType)) {
					Intent intent = new Intent(this, OrderDetailsActivity.class);
					intent.putExtra("order_no", orderNumbers[0]);
					intent.putExtra("order_type", orderType);
					startActivity(intent);
				} else {
					startActivity(new Intent(this, MyOrderActivity.class));
				}
				break;
			case R.id.btn_back_home:
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity in the task and closes the screens
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示订单号
	 */
	private void showOrderNumbers() {
		View alertDialogView = LayoutInflater.from(this).inflate(
				R.layout.alertdialog_order_list, null);
		final AlertDialog alertDlg = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_DARK).create();
		alertDlg.show();
		// The custom layout is set on the window after show(), replacing the dialog's default
		// content.
		alertDlg.getWindow().setContentView(alertDialogView);
		alertDlg.setCanceledOnTouchOutside(true);
		TextView cancle = (TextView) alertDialogView
				.findViewById(R.id.tv_cancle);
		TextView content = (TextView) alertDialogView
				.findViewById(R.id.tv_content);
		TextView title = alertDialogView.findViewById(R.id.tv_title);
		title.setText("订单编号（" + orderNumbers.length + "）");
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDlg.dismiss();
			}
		});
		StringBuilder sb = new StringBuilder();
		// One number per line, with a newline after the last one too.
		for (String number : orderNumbers) {
			sb.append(number);
			sb.append("\n");
		}
		content.setText(sb.toString() + "");
	}
}
