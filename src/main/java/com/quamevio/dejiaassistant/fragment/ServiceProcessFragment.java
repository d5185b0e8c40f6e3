/*
 * Shows the in-progress service list in a ListView inside an XRefreshLayout, ten rows per page.
 * Page 1 is reloaded on every resume, on pull-down and on retry, and the next page is requested
 * when the list is scrolled to its end. Replies reach onSuccess and onFailure, which update page,
 * items and the refreshing and loadingMore flags, the adapter and the empty view. Pull-down is
 * refused while a next-page request is pending, but resume and retry send page 1 without that
 * check. Tapping a row opens the details screen for its service number.
 */
package com.quamevio.dejiaassistant.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ServiceProcessDetailsActivity;
import com.quamevio.dejiaassistant.adapter.ServiceProcessAdapter2;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.ServiceProcessListEntity;
import com.quamevio.dejiaassistant.entity.ServiceProcessListEntity.ServiceProcessItem;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.xrefresh.XRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在执行
 */
public class ServiceProcessFragment extends BaseFragment {

    ListView listView;
    LinearLayout emptyView;
    TextView emptyDesc;
    TextView retryView;
    ImageView emptyIcon;
    ServiceProcessAdapter2 adapter;
    /**
     * Starts as the list given to the adapter; a page 1 reply replaces it, possibly with null, and
     * setItems passes the new list on.
     */
    List<ServiceProcessItem> items;
    ProgressBar progressBar;
    XRefreshLayout refreshLayout;
    /**
     * 0 until the first successful refresh sets it to 1; next pages add 1 when they bring rows.
     */
    int page;
    private boolean scrolled;
    private boolean noMoreData;
    /**
     * Keeps the end-of-data toast to one showing per refresh; requestFirstPage clears it.
     */
    private boolean noMoreHintShown;
    private boolean refreshing;
    private boolean loadingMore;

    @Override
    protected View createView() {
        View view = inflater.inflate(R.layout.fragment_xlist, null);
        listView = findView(view, R.id.listview);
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
        items = new ArrayList<ServiceProcessItem>();
        adapter = new ServiceProcessAdapter2(getActivity(), items);
        listView.setAdapter(adapter);
        refreshLayout.setOpType(1);
        if (!NetworkUtil.isNetworkAvailable()) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyDesc.setText(R.string.empty_network_error);
            emptyIcon.setImageResource(R.drawable.icon_network_error);
            ToastUtil.showShort(getActivity(), R.string.network_unavailable);
        }

        // The gap between rows is the activity_vertical_margin dimension, in pixels.
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 1 is reloaded on every resume while online, including when returning from the
        // details screen.
        if (NetworkUtil.isNetworkAvailable()) {
            requestFirstPage();
        }
    }

    private void requestFirstPage() {
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        refreshing = true;
        // Clearing noMoreData and the hint lets paging and the end toast start over after this
        // reply.
        noMoreData = false;
        noMoreHintShown = false;
        ApiManager.getInstance().getMemberRecordApi().getServiceProcessList(this, 1,
                10);
    }

    @Override
    protected void initViews() {
        refreshLayout.setOnRefreshListener(new XRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(XRefreshLayout xll) {
                // While a next page is loading the pull is ended without a request; the toast
                // appears only when offline.
                if (NetworkUtil.isNetworkAvailable() && !loadingMore) {
                    requestFirstPage();
                } else {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                    }
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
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
                // e.g. first 4 + 6 visible >= 10 total; an empty list never counts.
                boolean isLastItem = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount ? true : false;
                if (scrolled && isLastItem && !refreshing && !loadingMore) {
                    // Reaching the end after the last page shows the toast once, until
                    // requestFirstPage resets noMoreHintShown.
                    if (noMoreData) {
                        if (!noMoreHintShown) {
                            noMoreHintShown = true;
                            ToastUtil.showShort(getActivity(), "没有更多数据");
                        }
                    } else {
                        // Set before sending so later scroll events skip this page; e.g. page 2
                        // asks for page 3.
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        ApiManager.getInstance().getMemberRecordApi().getServiceProcessList(ServiceProcessFragment.this, page + 1, 10);
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read through the view's own adapter, and only a ServiceProcessItem
                // opens details, so other rows are ignored.
                Object object = parent.getAdapter().getItem(position);
                if (object instanceof ServiceProcessItem) {
                    // 跳转到详情界面
                    Intent intent = new Intent(getActivity(), ServiceProcessDetailsActivity.class);
                    intent.putExtra("service_no",((ServiceProcessItem)object).service_no);
                    startActivity(intent);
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
        // onFailure also switches the layout to op type 2, as onSuccess does.
        refreshLayout.setOpType(2);
        // Rows already shown stay visible; only an empty list gets the retry link or the network
        // error state.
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
    }

    @Override
    public void onSuccess(int reqCode, String requestId, Object data) {
        super.onSuccess(reqCode, requestId, data);
        progressBar.setVisibility(View.GONE);
        if (data != null) {
            final ServiceProcessListEntity entity = (ServiceProcessListEntity) data;
            if (entity.isSuccess()) {
                List<ServiceProcessListEntity.ServiceProcessItem> newItems = entity.items;
                if (null != newItems && newItems.size() > 0) {
                    // A short page, e.g. 6 of 10, marks the last page.
                    if (newItems.size() < 10) {
                        noMoreData = true;
                    }
                    // refreshing is tested first, so a page 1 reply replaces the list even if a
                    // next page was requested too.
                    if (refreshing) {
                        page = 1;
                        this.items = newItems;
                    } else if (loadingMore) {
                        page++;
                        items.addAll(newItems);
                    }
                } else {
                    // An empty or null page 1 replaces items with it, leaving the empty view
                    // visible below.
                    if (refreshing) {
                        page = 1;
                        this.items = newItems;
                    } else if (loadingMore) {
                        noMoreData = true;
                    }
                }
            }
        }
        refreshLayout.setOpType(2);
        if (this.items != null && this.items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyDesc.setText(R.string.empty_data);
            emptyIcon.setImageResource(R.drawable.icon_load_error);
        }
        adapter.setItems(items);
        // The refresh layout is stopped only for a page 1 reply; next pages rely on the progress
        // bar hidden above.
        if (refreshing) {
            refreshLayout.stopRefresh(5);
        }
        refreshing = false;
        loadingMore = false;
    }
}
