/*
 * Lists a member's orders for one tab in pages of 10, with pull-to-refresh and a next-page request
 * when the list is scrolled to its bottom. Every getOrders call passes the fragment as callback.
 * Page-1 and next-page responses therefore land in the same onSuccess and onFailure, which tell
 * them apart by the refreshing and loadingMore flags. A refresh asked for while a next page is in
 * flight is queued and sent when that response arrives. The tab comes from the arguments,
 * orderType from setOrderType or saved state, and EventBus order-status maps update rows in place.
 */
package com.quamevio.dejiaassistant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.OrderListAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.OrderListEntity;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.myorder.OrderDetailsActivity;
import com.quamevio.dejiaassistant.xrefresh.XRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListFragment extends BaseFragment {
    ListView listView;
    XRefreshLayout refreshLayout;
    LinearLayout emptyView;
    TextView emptyDescView;
    TextView retryView;
    ImageView emptyImageView;
    OrderListAdapter adapter;
    List<OrderListEntity.OrderListItem> orders;
    /**
     * Last page merged into orders: reset to 1 by a refresh and increased by each non-empty next
     * page, so the next request asks for pageIndex + 1.
     */
    int pageIndex;
    ProgressBar progressBar;


    /**
     * String codes sent as the tab argument of getOrders and checked in onEventMainThread.
     */
    public static String TAB_PAY_WAIT = "0";
    public static String TAB_SHIP_WAIT = "1";
    public static String TAB_RECEIVE_WAIT = "2";
    public static String TAB_DONE = "3";
    public static String TAB_CANCEL = "5";
    public static String TAB_REFUND = "5";
    public static String STATUS_PAY_WAIT = "0";
    public static String STATUS_SHIP_WAIT = "1";
    public static String STATUS_RECEIVE_WAIT = "2";
    public static String STATUS_DONE = "3";


    /**
     * refreshing and loadingMore mark which request is outstanding. Both are cleared after any
     * response not swallowed by a queued refresh.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Set when a page has fewer than 10 rows or a next page is empty; cleared only by loadData.
     */
    private boolean noMoreData;
    /**
     * Read once in initData to decide whether page 1 is requested right away.
     */
    private boolean needLoad;
    private boolean initialized;
    private boolean pendingLoad;
    // Set when loadData runs while a next-page request is in flight. Page 1 is then requested
    // once that response arrives, and that response is dropped.
    private boolean refreshQueued;
    /**
     * Set by the first scroll-state change, so a short list that already shows its last row does
     * not request page 2 before the user scrolls.
     */
    private boolean scrolled;
    private String tab;
    private String orderType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // orderType is restored from onSaveInstanceState; tab is read from the arguments in
        // initData instead.
        if (savedInstanceState != null) {
            orderType = savedInstanceState.getString("orderType");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View createView() {
        View view = inflater.inflate(R.layout.fragment_xlist, null);
        listView = findView(view, R.id.listview);
        refreshLayout = findView(view, R.id.xrefresh_layout);
        emptyView = findView(view, R.id.empty_view);
        progressBar = findView(view, R.id.progressbar);
        emptyDescView = findView(view, R.id.tv_empty_desc);
        retryView = findView(view, R.id.tv_retry);
        emptyImageView = findView(view, R.id.iv_empty);
        return view;
    }

    @Override
    protected void initData() {
        // Set first so that loadData, including the call just below, is no longer a no-op.
        initialized = true;
        orders = new ArrayList<>();
        refreshLayout.setOpType(1);

        // Arguments must be present, or this throws.
        tab = getArguments().getString("tab");

        adapter = new OrderListAdapter(getActivity());
        listView.setAdapter(adapter);
        // Without a network, the network-error empty state is shown and no request is made, even
        // if needLoad is set.
        if (NetworkUtil.isNetworkAvailable()) {
            if (needLoad) {
                loadData();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyDescView.setText(R.string.empty_network_error);
            emptyImageView.setImageResource(R.drawable.icon_network_error);
            ToastUtil.showShort(getActivity(), R.string.network_unavailable);
        }
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void setNeedLoad(boolean needLoad) {
        this.needLoad = needLoad;
    }

    /**
     * Starts a page-1 request of 10 rows and resets the end-of-data flags. If a next page is in
     * flight, it only queues the refresh. Does nothing before initData.
     */
    public void loadData() {
        if (initialized) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            refreshing = true;
            noMoreData = false;
            pendingLoad = false;
            if (loadingMore) {
                refreshQueued = true;
            } else {
                ApiManager.getInstance().getMemberRecordApi().getOrders(OrderListFragment.this, orderType, tab, 1, 10);
            }
        }
    }

    /**
     * Called first in both callbacks. If a refresh was queued, it drops the current next-page
     * response and sends page 1. refreshing stays true, so that response is handled as a refresh.
     * Returns true to tell the caller to stop.
     */
    private boolean sendQueuedRefresh() {
        if (!refreshQueued) {
            return false;
        }
        refreshQueued = false;
        loadingMore = false;
        ApiManager.getInstance().getMemberRecordApi().getOrders(OrderListFragment.this, orderType, tab, 1, 10);
        return true;
    }

    /**
     * Clears the adapter with a null list and reloads if the view exists; before that, initData's
     * own load applies.
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
        orders = null;
        if (adapter != null) {
            adapter.setOrders(orders);
        }
        if (getView() != null) {
            loadData();
        }

    }

    @Override
    protected void initViews() {
        refreshLayout.setOnRefreshListener(new XRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(XRefreshLayout layout) {
                // When offline, the pull gesture is ended with the same finishOperation(5) call
                // used after a refresh response, posted to the main thread.
                if (NetworkUtil.isNetworkAvailable()) {
                    loadData();
                } else {
                    ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishOperation(5);
                        }
                    });

                }

            }

            @Override
            public void onLoadMore(XRefreshLayout layout) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (parent.getAdapter().getItem(position) instanceof OrderListEntity.OrderListItem) {
                    OrderListEntity.OrderListItem item = (OrderListEntity.OrderListItem) parent
                            .getAdapter().getItem(position);
                    Intent intent = new Intent(
                            getActivity(),
                            OrderDetailsActivity.class);
                    intent.putExtra("order_no", item.order_no);
                    intent.putExtra("order_type", item.order_type);
                    intent.putExtra("total_pv", item.raw_pv);
                    startActivity(intent);
                }
            }
        });
        listView.smoothScrollToPosition(listView.getCount() - 1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount) {

                    Logger.logDebug("onScroll_tag", "滑到了底部");
                }
                // True when the last visible row is the last row, e.g. first 3 plus 7 visible
                // equals 10 total; an empty list never qualifies.
                boolean condition = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);

                // Request the next page once the list reaches its bottom
                if (scrolled && condition && !refreshing && !loadingMore) {

                    // At the end of the data, only pendingLoad is set, and no request is made.
                    if (noMoreData) {

                        if (!pendingLoad) {


                            pendingLoad = true;

                        }
                    } else {
                        // Marking loadingMore before the request stops further onScroll calls from
                        // sending duplicates, e.g. with pageIndex 1 the request is for page 2.
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        ApiManager.getInstance().getMemberRecordApi().getOrders(OrderListFragment.this, orderType, tab, pageIndex + 1, 10);
                    }

                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Delivered on the main thread. Only the pay-wait, ship-wait and refund tabs react, and only
     * to maps whose fun_id is "myorder".
     */
    public void onEventMainThread(HashMap<String, String> map) {
        if (TAB_PAY_WAIT.equals(tab) || TAB_SHIP_WAIT.equals(tab) || TAB_REFUND.equals(tab)) {

            if (map != null) {
                if ("myorder".equals(map.get("fun_id"))) {
                    String order_no = map.get("order_no");
                    String order_status = map.get("order_status");
                    String order_status_val = map.get("order_status_val");
                    adapter.updateOrderStatus(tab, order_no, order_status, order_status_val);
                }
            }
        }
    }

    @Override
    public void onSuccess(int action, String url, Object extras) {
        super.onSuccess(action, url, extras);
        // The dropped response leaves the spinner and flags as they are for the page-1 request
        // just sent.
        if (sendQueuedRefresh()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (extras != null) {
            OrderListEntity resp = (OrderListEntity) extras;
            if (resp.isSuccess()) {
                List<OrderListEntity.OrderListItem> temp = resp.items;
                if (temp != null && temp.size() > 0) {

                    // A short page marks the end, e.g. 7 rows set noMoreData while still being
                    // merged below.
                    if (temp.size() < 10) {
                        noMoreData = true;

                    }
                    // refreshing is checked first, so a refresh replaces the list with the
                    // response list itself instead of appending.
                    if (refreshing) {
                        pageIndex = 1;
                        orders = temp;
                    } else if (loadingMore) {

                        pageIndex++;
                        orders.addAll(temp);
                    }
                } else {
                    // An empty or null refresh result becomes the list; an empty next page only
                    // stops further loading.
                    if (refreshing) {
                        pageIndex = 1;
                        orders = temp;
                    } else if (loadingMore) {
                        noMoreData = true;
                    }

                }
            }
        }


        // Empty state follows the merged list, not this response, so a failed next page keeps
        // earlier rows visible.
        if (orders != null && orders.size() > 0) {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setOpType(2);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyDescView.setText(R.string.empty_data);
            emptyImageView.setImageResource(R.drawable.icon_load_error);
            refreshLayout.setOpType(2);
        }
        adapter.setOrders(orders);

        // Only a refresh ends the pull gesture; next-page loads show the progress bar instead.
        if (refreshing) {
            refreshLayout.finishOperation(5);
        }

        refreshing = false;
        loadingMore = false;
    }

    @Override
    public void onFailure(int action, String desc) {
        // Failure keeps the rows already loaded and only shows the empty state, with a retry label
        // when the network is up, if there are none.
        if (sendQueuedRefresh()) {
            return;
        }
        progressBar.setVisibility(View.GONE);

        if (refreshing) {
            refreshLayout.finishOperation(5);
        } else if (loadingMore) {

        }

        refreshing = false;
        loadingMore = false;

        if (orders != null && orders.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                emptyDescView.setText(R.string.empty_data);
                emptyImageView.setImageResource(R.drawable.icon_load_error);
                retryView.setVisibility(View.VISIBLE);
            } else {
                emptyDescView.setText(R.string.empty_network_error);
                emptyImageView.setImageResource(R.drawable.icon_network_error);
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the order type after recreation.
        outState.putString("orderType", orderType);
    }
}
