/*
 * Static screen that shows the prize-rank explanation layout under a toolbar with a bound back
 * button; it loads no data and handles no events.
 */
package com.quamevio.dejiaassistant.activity;

import com.quamevio.dejiaassistant.R;

/**
 * 奖衔说明
 */
public class MyPrizeExplainActivity extends ToolBarActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_myprize_explain);
        toolBarView.setHeaderText("返回", "奖衔说明", null);
        bindBackClick();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {

    }
}
