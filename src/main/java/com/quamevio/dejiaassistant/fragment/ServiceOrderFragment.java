/*
 * Shows the service order list in an expandable list inside an XRefreshLayout, ten orders per
 * page. It loads page 1 at start, on pull-down, on retry and when an EventBus event with key
 * EVENT_KEY_REFESH arrives, and the next page when the list is scrolled to its end. Replies reach
 * onSuccess and onFailure, which update page, items and the refreshing and loadingMore flags, then
 * the adapter and the empty view. A page 1 request made while a next-page request is pending is
 * held in refreshPending and sent after that reply has been applied. The fragment registers with
 * EventBus in initData and unregisters in onDestroy.
 */
package com.quamevio.dejiaassistant.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ServiceOrderExpandableAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.ServiceOrderEntity;
import com.quamevio.dejiaassistant.entity.ServiceOrderEntity.ServiceOrderItem;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.xrefresh.XRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 服务订单
 */
public class ServiceOrderFragment extends BaseFragment {

    ExpandableListView listView;
    LinearLayout emptyView;
    ProgressBar progressBar;
    XRefreshLayout refreshLayout;
    TextView emptyDesc;
    TextView retryView;
    ImageView emptyIcon;
    /**
     * Starts at 0; the first successful refresh sets it to 1, and each non-empty next page adds 1.
     */
    int page;
    /**
     * Replaced by each page 1 reply, null when that reply has no list, and appended to by next
     * pages.
     */
    List<ServiceOrderItem> items;
    ServiceOrderExpandableAdapter adapter;
    private boolean scrolled;
    private boolean noMoreData;
    /**
     * Set once when the end is reached while noMoreData holds; requestFirstPage resets it.
     */
    private boolean noMoreScrollHint;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Set by requestFirstPage while loadingMore; both callbacks send page 1 once the flags are
     * cleared.
     */
    private boolean refreshPending;

    @Override
    protected View createView() {
        View view = inflater.inflate(R.layout.fragment_exlist, null);
        listView = view.findViewById(R.id.exListView);
        emptyView = findView(view, R.id.empty_view);
        progressBar = findView(view, R.id.progressbar);
        refreshLayout = findView(view, R.id.xrefresh_layout);
        emptyDesc = findView(view, R.id.tv_empty_desc);
        retryView = findView(view, R.id.tv_retry);
        emptyIcon = findView(view, R.id.iv_empty);
        return view;
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        adapter = new ServiceOrderExpandableAdapter(listView);
        listView.setAdapter(adapter);
        refreshLayout.setOpType(1);
        if (!NetworkUtil.isNetworkAvailable()) {//如果网络不可用，直接展示错误图片
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyDesc.setText(R.string.empty_network_error);
            emptyIcon.setImageResource(R.drawable.icon_network_error);
            ToastUtil.showShort(getActivity(), R.string.network_unavailable);
        }
    }

    @Override
    protected void initViews() {
        refreshLayout.setOnRefreshListener(new XRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(XRefreshLayout xll) {
                if (NetworkUtil.isNetworkAvailable()) {
                    requestFirstPage();
                } else {
                    ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                    MainThreadPoster.post(new Runnable() {

                        @Override
                        public void run() {
                            // Posted so the refresh header stops after this callback returns.
                            refreshLayout.stopRefresh(5);
                        }
                    });
                }
            }

            @Override
            public void onLoadMore(XRefreshLayout xll) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging waits for the first scroll state change, since onScroll also fires when
                // the list is laid out.
                scrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // e.g. first 5 + 6 visible >= 11 total; an empty list never counts.
                boolean isLastItem = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount ? true
                        : false;
                if (scrolled && isLastItem && !refreshing && !loadingMore) {
                    if (noMoreData) {
                        if (!noMoreScrollHint) {
                            noMoreScrollHint = true;
                        }
                    } else {
                        // loadingMore is set before sending so later scroll events skip this page;
                        // e.g. page 3 asks for page 4.
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        ApiManager.getInstance().getMemberRecordApi()
                                .getServiceOrderList(ServiceOrderFragment.this, page + 1, 10);
                    }
                }
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable()) {
                    requestFirstPage();
                } else {
                    ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                }
            }
        });
        // The first load starts here, after the listeners are attached.
        if (NetworkUtil.isNetworkAvailable()) {
            requestFirstPage();
        }
    }

    /**
     * Always asks for page 1 and clears the last-page state, so paging restarts from the top.
     * While a load-more request runs, the page 1 request waits until that reply arrives.
     */
    private void requestFirstPage() {
        // Nothing else changes while queued, so refreshing stays false and the pending reply is
        // applied as a next page first.
        if (loadingMore) {
            refreshPending = true;
            return;
        }
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        refreshing = true;
        noMoreData = false;
        noMoreScrollHint = false;
        ApiManager.getInstance().getMemberRecordApi().getServiceOrderList(this, 1, 10);
    }

    /**
     * Called by EventBus for posted EventEntity objects; other keys, and events while offline, are
     * ignored.
     */
    public void onEvent(EventEntity event) {
        if ("EVENT_KEY_REFESH".equals(event.key) && NetworkUtil.isNetworkAvailable()) {
            requestFirstPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSuccess(int reqCode, String requestId, Object data) {
        super.onSuccess(reqCode, requestId, data);
        progressBar.setVisibility(View.GONE);
        if (data != null) {
            final ServiceOrderEntity entity = (ServiceOrderEntity) data;
            if (entity.isSuccess()) {
                List<ServiceOrderEntity.ServiceOrderItem> newItems = entity.items;
                if (null != newItems && newItems.size() > 0) {
                    // A short page, e.g. 7 of 10, marks the last page.
                    if (newItems.size() < 10) {
                        noMoreData = true;
                    }
                    if (refreshing) {
                        page = 1;
                        this.items = newItems;
                    } else if (loadingMore) {
                        page++;
                        items.addAll(newItems);
                    }
                } else {
                    // An empty or null page 1 clears the list by replacing items with it.
                    if (refreshing) {
                        page = 1;
                        this.items = newItems;
                    } else if (loadingMore) {
                        noMoreData = true;
                    }
                }
            }
        }
        // Switched to op type 2 on every reply reaching onSuccess; initData set it to 1.
        refreshLayout.setOpType(2);
        if (this.items != null && this.items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyDesc.setText(R.string.empty_data);
            emptyIcon.setImageResource(R.drawable.icon_load_error);
        }
        // The adapter receives the current list, which may be null after an empty refresh.
        adapter.setOrders(items);
        adapter.notifyDataSetChanged();
        if (refreshing) {
            refreshLayout.stopRefresh(5);
        }
        refreshing = false;
        loadingMore = false;
        // Checked after the flags are cleared, so requestFirstPage no longer sees loadingMore and
        // sends page 1.
        if (refreshPending) {
            refreshPending = false;
            requestFirstPage();
        }
    }

    @Override
    public void onFailure(int requestCode, String errorMsg) {
        super.onFailure(requestCode, errorMsg);
        progressBar.setVisibility(View.GONE);
        if (refreshing) {
            refreshLayout.stopRefresh(5);
        } else if (loadingMore) {
            // 加载更多失败
        }

        refreshing = false;
        loadingMore = false;

        // Rows already shown stay on screen; an empty list gets a retry link when online, or the
        // network error state.
        if (items != null && items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                emptyDesc.setText(R.string.empty_data);
                emptyIcon.setImageResource(R.drawable.icon_load_error);
                retryView.setVisibility(View.VISIBLE);
            } else {
                emptyDesc.setText(R.string.empty_network_error);
                emptyIcon.setImageResource(R.drawable.icon_network_error);
            }
        }
        // As in onSuccess, a queued page 1 is sent once loadingMore is false.
        if (refreshPending) {
            refreshPending = false;
            requestFirstPage();
        }
    }

}
