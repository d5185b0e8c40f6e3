/*
 * Reads the shipment extras in initData, fills the header and time, and binds a LogisticAdapter to
 * the records list. It asks for the tracking records only when the network is up. The reply
 * arrives in onSuccess, which replaces the contents of records in place, so the adapter, holding
 * the same list, needs only notifyDataSetChanged. Both onSuccess and onFailure then show the empty
 * text when records is empty.
 */
package com.quamevio.dejiaassistant.myorder;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.adapter.LogisticAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.OrderSingleEntity;
import com.quamevio.dejiaassistant.entity.WuLiuQueryEntity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流查询: the shipment named by the extras (logistic_name, logistic_time, logistic_status,
 * order_no, logistic_code, logistic_no) and its tracking records (/member/order_logistic, 86).
 */
public class WuLiu_QueryActivity extends ToolBarActivity {

    private TextView nameView, codeView, timeView, emptyView;
    private RecyclerView recyclerView;
    private String logisticName, logisticCode, logisticNo, orderNo;
    /**
     * Shared with the adapter; it is only cleared and refilled, never replaced, so the adapter
     * always sees the current records.
     */
    private List<OrderSingleEntity.OrderSingleItem.LogisticInfo> records = new ArrayList<OrderSingleEntity.OrderSingleItem.LogisticInfo>();

    @Override
    protected void initView() {
        setContentView(R.layout.order_activity_wuliu_query);
        toolBarView.setTitles("返回", "物流查询", null);
        bindBackClick();
        nameView = $(R.id.tv_logistic_name);
        codeView = $(R.id.tv_logistic_no);
        timeView = $(R.id.tv_logistic_time);
        emptyView = $(R.id.tv_empty_desc);
        recyclerView = $(R.id.rv);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        logisticName = intent.getStringExtra("logistic_name");
        logisticCode = intent.getStringExtra("logistic_code");
        logisticNo = intent.getStringExtra("logistic_no");
        orderNo = intent.getStringExtra("order_no");
        showHeader();
        timeView.setText(intent.getStringExtra("logistic_time"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LogisticAdapter(R.layout.ac_logistic_item, records));
        if (NetworkUtil.isNetworkAvailable()) {
            // Offline, only the toast is shown and no request is sent.
            ApiManager.getInstance().getMemberRecordApi().getOrderLogistic(this, orderNo, logisticNo);
        } else {
            ToastUtil.showShort(this, R.string.network_unavailable);
        }
    }

    private void showHeader() {
        nameView.setText(logisticName);
        // The waybill shows logisticCode, or logisticNo when the code is null or empty; with code
        // "" and number "A1" it reads 运单号：A1.
        codeView.setText("运单号：" + (TextUtils.isEmpty(logisticCode) ? logisticNo : logisticCode));
    }

    @Override
    protected void bindEvent() {
    }

    @Override
    public void onSuccess(int requestCode, String raw, Object entity) {
        super.onSuccess(requestCode, raw, entity);
        switch (requestCode) {
            case 86:
                WuLiuQueryEntity query = (WuLiuQueryEntity) entity;
                // On a failed reply the server message is toasted and the records already shown
                // are kept.
                if (query.isSuccess()) {
                    records.clear();
                    if (query.items != null) {
                        records.addAll(query.items);
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // When the extras brought no name, the first record's logistic_name fills the
                    // header.
                    if (TextUtils.isEmpty(logisticName) && !records.isEmpty()) {
                        logisticName = records.get(0).logistic_name;
                        showHeader();
                    }
                } else {
                    ToastUtil.showShort(this, query.msg);
                }
                // Runs after a failed reply as well, so a failure with no records still shows the
                // empty text.
                emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        // A network or parse failure keeps whatever records are listed and only updates the empty
        // text.
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
