/*
 * Shows the confirm-order screen with only its layout and toolbar title; it loads no data and
 * binds no events.
 */
package com.quamevio.dejiaassistant.activity;

import com.quamevio.dejiaassistant.R;

public class OrderFormActivity extends ToolBarActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_form);
		toolBarView.setTitleTexts("", "确认订单", "");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void bindEvent() {

	}

}
