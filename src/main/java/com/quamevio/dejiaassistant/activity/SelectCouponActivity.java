/*
 * Shows the coupon selection layout under a toolbar with only a centre title; its data and event
 * hooks do nothing.
 */
package com.quamevio.dejiaassistant.activity;

import com.quamevio.dejiaassistant.R;

public class SelectCouponActivity extends ToolBarActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_coupon);
        toolBarView.setTitles("", "选择优惠券", "");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {

    }
}
