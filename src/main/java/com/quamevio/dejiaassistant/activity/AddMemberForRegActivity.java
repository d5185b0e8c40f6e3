/*
 * Shows a paged list of upgrade orders from MemberRecordApi, where the user ticks the orders to
 * attach to a new member's registration. The caller passes its current selection as the
 * serializable extra "isCheckOrders". The confirm button returns the edited list under the same
 * key with RESULT_OK, while back finishes without setting a result. Orders reload from page 1 on
 * every resume and on pull-to-refresh, and further pages load when a user scroll reaches the
 * bottom. The flags isRefreshing, isLoadingMore and pendingRefresh stop a refresh from starting
 * while a load-more is in flight and replay it once that request ends.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MemberRecordApi;
import com.quamevio.dejiaassistant.entity.OrderListEntity;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.dejiaassistant.view.ToolBarView;
import com.quamevio.dejiaassistant.xrefresh.XRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Description: 为新会员开户选择订单
 */

public class AddMemberForRegActivity extends BaseActivity {
    ListView listView;
    private ToolBarView toolBar;
    private Button rightButton;
    private Button leftButton;
    private View progressBar;
    private OrderAdapter adapter;
    /**
     * Orders loaded so far, page after page; positions here index both checkedStates and the list
     * rows.
     */
    private ArrayList<OrderListEntity.OrderListItem> orders = new ArrayList<>();
    /**
     * Selected orders, matched to loaded ones by order_no; it can hold orders that are on no
     * loaded page.
     */
    private ArrayList<OrderListEntity.OrderListItem> checkedOrders = new ArrayList<>();
    /**
     * One flag per entry in orders, rebuilt by markCheckedOrders after each loaded page and
     * flipped in place by row clicks.
     */
    private boolean[] checkedStates;
    private MemberRecordApi orderRequest;
    /**
     * Next page to request: reset to 1 by refreshOrders and advanced after each non-empty page.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Set when a page comes back shorter than pageSize, or empty during a load-more; it stops
     * scroll-triggered loading until the next refresh.
     */
    private boolean isLastPage;
    private boolean pendingLoadMore;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * A refresh requested while a load-more was running; replayed from onSuccess or onFailure once
     * that request ends.
     */
    private boolean pendingRefresh;
    /**
     * Stays false until the first scroll state change, so onScroll calls made by layout alone,
     * e.g. a short first page that already reaches the bottom, do not load more.
     */
    private boolean userScrolled;

    XRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_member_for_reg);
        listView = $(R.id.listview);
        refreshLayout = $(R.id.xrefresh_layout);
        toolBar = $(R.id.view_head);
        leftButton = toolBar.getBtnTitleLeft();
        rightButton = toolBar.getBtnTitleRight();
        rightButton.setVisibility(View.VISIBLE);
        progressBar = $(R.id.progressbar);
    }

    @Override
    protected void initData() {
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        // The caller's selection replaces the empty default list; row clicks edit this same list,
        // and it is what the confirm button returns.
        checkedOrders = (ArrayList<OrderListEntity.OrderListItem>) getIntent()
                .getSerializableExtra("isCheckOrders");
        orderRequest = ApiManager.getInstance().getMemberRecordApi();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NetworkUtil.isAvailable()) {
            refreshOrders();
        }
    }

    /**
     * Rebuilds checkedStates to match orders and ticks each order whose order_no appears in
     * checkedOrders, e.g. orders A, B, C with B selected give {false, true, false}. With no orders
     * it returns early and keeps the old array.
     */
    private void markCheckedOrders() {// 标记选中的订单
        if (orders == null || orders.size() == 0) {
            return;
        }
        checkedStates = new boolean[orders.size()];
        Arrays.fill(checkedStates, false);
        for (int i = 0; i < orders.size(); i++) {
            String orderId = orders.get(i).order_no;
            for (int j = 0; j < checkedOrders.size(); j++) {
                if (orderId.equals(checkedOrders.get(j).order_no)) {
                    checkedStates[i] = true;
                    break;
                }
            }
        }
    }

    @Override
    protected void bindEvent() {
        leftButton.setText(getString(R.string.title_left));
        rightButton.setText(getString(R.string.sure));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isCheckOrders",
                        checkedOrders);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the row's flag, then mirrors it in checkedOrders: unticking removes the
                // first entry with the same order_no, and ticking appends the loaded order object.
                checkedStates[position] = !checkedStates[position];

                if (!checkedStates[position]) {
                    String orderNo = orders.get(position).order_no;
                    int orderOfIndex = -1;
                    for (int i = 0; i < checkedOrders.size(); i++) {
                        OrderListEntity.OrderListItem orderItem = checkedOrders.get(i);
                        String checkedNo = orderItem.order_no;
                        if (checkedNo.equals(orderNo)) {
                            orderOfIndex = i;
                            break;
                        }
                    }
                    if (orderOfIndex != -1) {
                        checkedOrders.remove(orderOfIndex);
                    }
                } else {
                    checkedOrders.add(orders.get(position));
                }
                adapter.notifyDataSetChanged();
            }
        });

        refreshLayout.setOnRefreshListener(new XRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(XRefreshLayout xRefreshLayout) {
                // Without network no request is made, and the spinner is stopped through
                // MainThreadPoster.
                if (NetworkUtil.isAvailable()) {
                    refreshOrders();
                } else {
                    ToastUtil.showShort(AddMemberForRegActivity.this,R.string.network_unavailable);
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.stopRefresh(5);
                        }
                    });
                }
            }

            // Left empty because further pages load from the list's scroll listener instead.
            @Override
            public void onLoadMore(XRefreshLayout xRefreshLayout) {

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                userScrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True once the last visible row is the last loaded one, e.g. first visible 5 plus
                // 5 visible reaches a total of 10.
                boolean reachBottom = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount);
                if (userScrolled && reachBottom) {
                    // Loads only when no request is in flight; on the last page it only records
                    // pendingLoadMore.
                    if (!isRefreshing && !isLoadingMore) {
                        if (isLastPage) {
                            if (!pendingLoadMore) {
                                pendingLoadMore = true;
                            }
                        } else {
                            loadMoreOrders();
                        }
                    }
                }
            }
        });
    }

    /**
     * Deferred through pendingRefresh while a load-more runs, since both requests share pageNo and
     * the paging flags; otherwise it resets paging and asks for page 1.
     */
    private void refreshOrders() {
        if (isLoadingMore) {
            pendingRefresh = true;
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        isRefreshing = true;
        isLastPage = false;
        pendingLoadMore = false;
        pageNo = 1;
        orderRequest.getUpgradeOrders(this, pageNo, pageSize);
        // Op type 1 is set while a request is in flight; onSuccess and onFailure set it back to 2.
        refreshLayout.setOpType(1);
    }

    /**
     * Requests pageNo, which already points past the last page appended.
     */
    private void loadMoreOrders() {
        progressBar.setVisibility(View.VISIBLE);
        isLoadingMore = true;
        refreshLayout.setOpType(1);
        ApiManager.getInstance().getMemberRecordApi().getUpgradeOrders(this, pageNo, pageSize);
    }

    /**
     * Clears both in-flight flags whatever request failed, stops the pull spinner if a refresh was
     * running, then runs any deferred refresh; pageNo is unchanged, so a later scroll asks for the
     * same page again.
     */
    @Override
    public void onFailure(int apiId, String message) {
        super.onFailure(apiId, message);
        progressBar.setVisibility(View.GONE);
        if (isRefreshing) {
            refreshLayout.stopRefresh(5);
        }
        isRefreshing = false;
        isLoadingMore = false;
        refreshLayout.setOpType(2);
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshOrders();
        }
    }

    @Override
    public void onSuccess(int apiId, String message, Object result) {
        super.onSuccess(apiId, message, result);
        progressBar.setVisibility(View.GONE);
        // Checked before the flags are cleared below, so the spinner stops only for the refresh
        // that just answered.
        if (isRefreshing) {
            refreshLayout.stopRefresh(5);
        }
        refreshLayout.setOpType(2);

        switch (apiId) {
            // Api id 40 is handled as the upgrade-order page; other ids leave the in-flight flags
            // unchanged.
            case 40:
                try {
                    OrderListEntity orderListEntity = (OrderListEntity) result;
                    ArrayList<OrderListEntity.OrderListItem> resultList = (ArrayList<OrderListEntity.OrderListItem>) orderListEntity.items;
                    // An empty page ends paging only for a load-more; an empty first page leaves
                    // the current list unchanged.
                    if (resultList == null || resultList.size() <= 0) {
                        if (isLoadingMore) {// no more order to load
                            isLastPage = true;
                        }
                    } else {
                        // A short page is the last one, e.g. 7 items with a pageSize of 10.
                        if (resultList.size() < pageSize) {
                            isLastPage = true;
                        }
                        // Page 1 comes from a refresh, so it replaces the list instead of
                        // appending to it.
                        if (pageNo == 1) {
                            orders.clear();
                        }
                        orders.addAll(resultList);
                        pageNo++;
                        markCheckedOrders();
                        adapter.notifyDataSetChanged();
                    }
                    isRefreshing = false;
                    isLoadingMore = false;
                } catch (Exception e) {
                    isRefreshing = false;
                    isLoadingMore = false;
                }
                break;
        }
        // Replays a refresh that was deferred while the load-more was running.
        if (pendingRefresh && !isLoadingMore) {
            pendingRefresh = false;
            refreshOrders();
        }

    }

    /**
     * Reads orders and checkedStates from the activity directly; getView needs checkedStates sized
     * to the current order count, which the success path ensures before notifying.
     */
    public class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(AddMemberForRegActivity.this).inflate(R.layout.item_add_order_for_reg, null);
            }
            ImageView isCheck = ViewCache.get(convertView, R.id.cb_add_order_for_reg);
            TextView no = ViewCache.get(convertView, R.id.tv_order_num_add_for_reg_member);
            TextView sb = ViewCache.get(convertView, R.id.tv_use_status);
            TextView raw_pv = ViewCache.get(convertView, R.id.tv_raw_pv);
            TextView receiver = ViewCache.get(convertView, R.id.tv_shoujian);
            TextView prize = ViewCache.get(convertView, R.id.tv_prize);
            OrderListEntity.OrderListItem item = orders.get(position);
            no.setText(item.order_no);
            raw_pv.setText("" + item.pv);
            receiver.setText("" + item.accepter);
            prize.setText("" + item.raw_price);

            // Ticked and unticked rows differ only in the background drawable.
            if (checkedStates[position]) {
                isCheck.setBackgroundResource(R.drawable.car_check);
            } else {
                isCheck.setBackgroundResource(R.drawable.car_check_n);
            }
            return convertView;
        }
    }

}
