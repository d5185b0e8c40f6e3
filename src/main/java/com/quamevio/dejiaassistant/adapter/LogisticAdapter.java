/*
 * Fills one row per LogisticInfo entry of an order with carrier name, tracking number, status note
 * and time.
 */
package com.quamevio.dejiaassistant.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.OrderSingleEntity;

import java.util.List;

public class LogisticAdapter extends BaseQuickAdapter {

    public LogisticAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items arrive as Object from the raw adapter, so the list must hold LogisticInfo entries
        // only.
        bindLogistic(helper, (OrderSingleEntity.OrderSingleItem.LogisticInfo) item);
    }

    protected void bindLogistic(BaseViewHolder helper, OrderSingleEntity.OrderSingleItem.LogisticInfo item) {
        helper.setText(R.id.tv_express_company, item.logistic_name);
        helper.setText(R.id.tv_express_no, item.logistic_no);
        helper.setText(R.id.tv_express_status, item.logistic_note);
        helper.setText(R.id.tv_express_time, item.logistic_time);
        // Taps on the row header go to the adapter's child-click listener rather than being
        // handled here.
        helper.addOnClickListener(R.id.rl_head);
    }
}
