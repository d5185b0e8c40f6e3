/*
 * Lists the user's orders that can activate an inactive member, fetched 20 per page for the order
 * number given in the "no" extra. It lets the user tick orders, shows their combined amount and
 * PV, and submits them after a pay-password dialog. Replies share one onSuccess, split by request
 * code: 204 for list pages, 39 for the total of the ticked orders, and 205 for activation. Paging
 * state lives in pageNo, refreshing, loadingMore and noMoreData. The two in-flight flags tell a
 * list reply whether to replace the list or add to it. A successful activation returns result code
 * 1 and closes the screen.
 */
package com.quamevio.dejiaassistant.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ChooseOrderAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.entity.ChooseOrderEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.PVInfoEntity;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择订单提交会员界面
 */
public class ChooseOrderActivity extends ToolBarActivity {

    String orderNo;
    private PullToRefreshListView listView;
    private ProgressBar progressBar;
    private TextView emptyDescView;
    private ChooseOrderAdapter adapter;

    private int pageNo = 1;
    private List<ChooseOrderEntity.ChooseOrderItem> orderItems = new ArrayList<>();
    /**
     * ready is set in initData after the adapter exists. refreshing and loadingMore mark which
     * list request is in flight, and 204 replies and failures clear them.
     */
    private boolean ready, refreshing, loadingMore;
    /**
     * noMoreData is set once a page returns fewer than 20 orders, or none while loading more;
     * loadFirstPage clears both flags.
     */
    private boolean noMoreData, endReached;
    private PayPwdDialog confirmDialog;
    private TextView totalPriceView, totalPvView, chaRmbView;
    private LinearLayout submitLayout;

    @Override
    protected void initView() {
        setContentView(R.layout.choose_order_activity);
        listView = $(R.id.listView);
        progressBar = $(R.id.progressbar);
        emptyDescView = $(R.id.tv_empty_desc);
        totalPriceView = $(R.id.tv_all_price);
        totalPvView = $(R.id.tv_all_pv);
        chaRmbView = $(R.id.tv_cha_rmb);
        submitLayout = $(R.id.ll_submit);
        // Starts with zero totals and the submit area disabled; only a total reply whose
        // level_desc is "Y" enables it.
        resetTotals();
        toolBarView.setTitleBar("返回", "选择订单", null);
    }

    @Override
    protected void initData() {
        orderNo = getIntent().getStringExtra("no");
        ready = true;
        adapter = new ChooseOrderAdapter(this, orderItems);
        listView.setAdapter(adapter);
        // Pull-to-refresh stays off until the first successful reply turns on PULL_FROM_START.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getRefreshableView().setDividerHeight(1);
        if (NetworkUtil.isNetworkAvailable()) {
            loadFirstPage();
        } else {
            showEmptyState(true);
            listView.onRefreshComplete();
        }
    }

    @Override
    protected void bindEvent() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Subtracts one from the click position before reading the adapter's list, so
                // position 1 maps to the first order.
                ChooseOrderEntity.ChooseOrderItem item = adapter.getOrderItem(arg2 - 1);
                item.isCheck = !item.isCheck;

                adapter.notifyDataSetChanged();

                // Every toggle either clears the totals when nothing is ticked, or asks the server
                // again for the total of the whole ticked set; the reply arrives under request
                // code 39.
                String orderNos = getSelectedOrderNos();
                if (StringUtil.isBlank(orderNos)) {
                    resetTotals();
                } else {
                    ApiManager.getInstance().getMemberApi()
                            .getAgentTotalPV(ChooseOrderActivity.this, orderNos, orderNo);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadFirstPage();
                } else {
                    ToastUtil.showShort(ChooseOrderActivity.this,
                            R.string.empty_network_error);
                    // Posted to the main thread, not called straight away, so the refresh view can
                    // finish its pull before being told it is complete.
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Stays false until the first scroll state change, so onScroll calls made before the
            // user scrolls never load a page.
            public boolean scrolled = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the last row is visible; for example, rows 15 to 20 visible out of 20
                // gives 15 + 6 ≥ 20.
                boolean loadNextPage = totalItemCount > 0
                        && (firstVisibleItem + visibleItemCount) >= totalItemCount;
                if (scrolled && loadNextPage && !refreshing && !loadingMore) {
                    if (noMoreData) {
                        if (!endReached) {
                            endReached = true;
                        }
                    } else {
                        loadNextPage();
                    }
                }
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog = new PayPwdDialog(ChooseOrderActivity.this, new PayPwdDialog.PayPwdListener() {
                    @Override
                    public void onComplete(String psw, boolean isPassword) {
                        // The request is sent only when the dialog reports isPassword as true; the
                        // selected order numbers are read again at this moment.
                        if (isPassword) {
                            showProgressDialog(getResources().getString(R.string.waitting), false);
                            ApiManager.getInstance().getMemberApi()
                                    .activateUnActiveMember(ChooseOrderActivity.this, getSelectedOrderNos(), orderNo);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }, false);
                confirmDialog.show();
            }
        });
    }

    private void loadFirstPage() {
        // Refused while a next-page request runs; its reply ends the pull.
        if (ready && !loadingMore) {
            progressBar.setVisibility(View.VISIBLE);
            emptyDescView.setVisibility(View.GONE);
            refreshing = true;
            endReached = false;
            noMoreData = false;
            // Always asks for page 1 with 20 rows; onSuccess treats a reply with fewer than 20
            // rows as the last page.
            ApiManager.getInstance().getMemberApi()
                    .listUnActiveMemberOrders(this, AppSettings.getInstance().getUserInfo().getUserId(), 1, 20, orderNo);
        }
    }

    /**
     * Asks for pageNo + 1, and pageNo advances only when that page returns orders. After a failure
     * the next attempt asks for the same page: with pageNo 2 it requests page 3, and only a
     * non-empty reply makes pageNo 3.
     */
    private void loadNextPage() {
        if (NetworkUtil.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            loadingMore = true;
            ApiManager.getInstance().getMemberApi()
                    .listUnActiveMemberOrders(this, AppSettings.getInstance().getUserInfo().getUserId(), pageNo + 1, 20, orderNo);
        } else {
            showEmptyState(true);
        }
    }

    @Override
    public void onSuccess(int requestCode, String api, Object o) {
        super.onSuccess(requestCode, api, o);
        progressBar.setVisibility(View.GONE);
        // Runs for every request code, including the total and activation replies.
        listView.onRefreshComplete();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        switch (requestCode) {
            case 204:
                if (o != null) {
                    ChooseOrderEntity entity = (ChooseOrderEntity) o;
                    if (entity.isSuccess()) {
                        List<ChooseOrderEntity.ChooseOrderItem> items = entity.items;
                        if (items != null && items.size() > 0) {
                            // Fewer rows than the page size means this was the last page. For
                            // example, 45 orders arrive as 20, 20 and 5, and the third reply sets
                            // noMoreData.
                            if (items.size() < 20) {
                                noMoreData = true;
                            }
                            // The in-flight flag chooses between replacing and adding. Refreshing
                            // restarts at page 1 and clears the totals, because the old ticks go
                            // with the old list.
                            if (refreshing) {
                                pageNo = 1;
                                orderItems.clear();
                                orderItems.addAll(items);
                                resetTotals();
                            } else if (loadingMore) {
                                pageNo++;
                                orderItems.addAll(items);
                            }
                        } else { //列表存在分页时数据刚好为20的倍数
                            if (refreshing) {
                                pageNo = 1;
                                orderItems.clear();
                            } else if (loadingMore) {
                                noMoreData = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShort(this, entity.msg);
                    }
                }
                // Called with false, so an empty list shows the no-data text and a non-empty one
                // hides the empty view.
                showEmptyState(false);
                break;
            case 205:
                dismissProgressDialog();
                MapEntity resultEntity = (MapEntity) o;
                if (resultEntity != null) {
                    if (resultEntity.isSuccess()) {
                        // Result code 1 tells the calling screen that activation succeeded before
                        // this screen closes.
                        setResult(1);
                        finish();
                        ToastUtil.showShort(this, "激活成功");
                    } else {
                        ToastUtil.showShort(this, resultEntity.msg);
                    }
                }
                break;
            case 39:
                if (o != null) {
                    PVInfoEntity pvEntity = (PVInfoEntity) o;
                    if (pvEntity.isSuccess()) {
                        if (pvEntity.items != null && !pvEntity.items.isEmpty()) {
                            showPvInfo(pvEntity.items.get(0));
                        }
                    } else {
                        ToastUtil.showShort(this, pvEntity.msg);
                    }
                } else {
                    // Both paths return before the shared tail below, so a total reply never
                    // clears the paging flags of a list request still in flight.
                    return;
                }
                return;
        }
        adapter.notifyDataSetChanged();
        // Shared tail for list and activation replies; clearing both flags here lets the next pull
        // or scroll start a new page request.
        adapter.setItems(orderItems);
        refreshing = false;
        loadingMore = false;
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        progressBar.setVisibility(View.GONE);
        dismissProgressDialog();
        listView.onRefreshComplete();
        // Only list failures clear the paging flags; a failed total or activation request leaves
        // them as they are.
        if (requestCode == 204) {
            refreshing = false;
            loadingMore = false;
        }
        showEmptyState(true);
    }

    /**
     * With orders on screen, a network error shows only a toast; with none, the empty text shows
     * either a network message or the no-data string.
     */
    private void showEmptyState(boolean networkError) {
        progressBar.setVisibility(View.GONE);
        if (orderItems.size() > 0) {
            emptyDescView.setVisibility(View.GONE);
            if (networkError) {
                ToastUtil.showShort(ChooseOrderActivity.this,
                        R.string.network_unavailable);
            }
        } else {
            emptyDescView.setVisibility(View.VISIBLE);
            if (networkError) {
                emptyDescView.setText("网络错误");
            } else {
                emptyDescView.setText(getString(R.string.no_data));
            }
        }
    }

    /**
     * Joins the order_no of every ticked order with commas and drops the last comma, so ticked
     * "A1" and "B2" give "A1,B2". Returns null when nothing is ticked.
     */
    private String getSelectedOrderNos() {
        List<ChooseOrderEntity.ChooseOrderItem> items = adapter.getItems();
        StringBuilder orderNos = new StringBuilder();
        for (ChooseOrderEntity.ChooseOrderItem i : items) {
            if (i.isCheck) {
                orderNos.append("" + i.order_no);
                orderNos.append(",");
            }
        }
        return orderNos.length() > 0 ?
                orderNos.substring(0, orderNos.length() - 1) : null;
    }

    private void resetTotals() {
        totalPriceView.setText("总金额:￥0.0");
        totalPvView.setText("总PV值:0.0");
        chaRmbView.setVisibility(View.GONE);
        submitLayout.setEnabled(false);
        submitLayout.setBackgroundColor(getResources().getColor(R.color.blue_3));
    }

    private void showPvInfo(PVInfoEntity.PVInfo info) {
        // An empty field leaves the previous text in place rather than showing a blank value.
        if (!TextUtils.isEmpty(info.raw_price)) {
            totalPriceView.setText("总金额:￥" + info.raw_price);
        }
        if (!TextUtils.isEmpty(info.pv)) {
            totalPvView.setText("总PV值:" + info.pv);
        }
        chaRmbView.setVisibility(View.VISIBLE);
        chaRmbView.setText(info.amt_desc);
        // Only the exact value "Y" enables submitting; any other value, or null, keeps the submit
        // area disabled and greyed with blue_3.
        if(TextUtils.equals(info.level_desc, "Y")){
            submitLayout.setEnabled(true);
            submitLayout.setBackgroundColor(getResources().getColor(R.color.blue_1));
        }else {
            chaRmbView.setVisibility(View.VISIBLE);
            submitLayout.setEnabled(false);
            submitLayout.setBackgroundColor(getResources().getColor(R.color.blue_3));
        }
    }
}
