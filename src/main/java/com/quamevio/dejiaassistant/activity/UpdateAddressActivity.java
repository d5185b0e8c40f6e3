/*
 * Shows the address-editing layout under a titled toolbar; it loads no data and binds no events.
 */
package com.quamevio.dejiaassistant.activity;

import com.quamevio.dejiaassistant.R;

public class UpdateAddressActivity extends ToolBarActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_update_address);
        toolBarView.setup("", "修改收货地址", "");

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {

    }
}
