/*
 * Paged wallet history for the type given in the fragment arguments, ten rows per page, with
 * pull-to-refresh, load-more at the bottom and an empty state. loadData is public, so the host may
 * call it before the view is ready: it does nothing until initData sets initialized. The first
 * automatic load happens in initData only if setAutoLoad(true) was called beforehand. Replies
 * reach onSuccess or onFailure, which use the refreshing and loadingMore flags to replace or
 * append. A refresh requested during a load-more is held in refreshPending and run after that
 * reply. Pull-to-refresh is off until the first successful reply.
 */
package com.quamevio.dejiaassistant.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.WalletDetailAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.bean.WalletDetail;
import com.quamevio.dejiaassistant.entity.WalletDetailEntity;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailFragment extends BaseFragment {

    PullToRefreshListView listView;
    LinearLayout emptyView;
    TextView emptyDescView;
    TextView retryView;
    ImageView emptyImage;
    ProgressBar progressBar;

    WalletDetailAdapter adapter;
    /**
     * Starts as an empty list shared with the adapter. A refresh replaces the reference, a
     * load-more appends to it, and adapter.setItems is called after every successful reply.
     */
    List<WalletDetail> walletDetails;
    /**
     * Read from the arguments in initData and passed unchanged with every request.
     */
    String type;
    int pageIndex;
    private boolean scrolled;
    /**
     * Read only in initData, so it must be set before initData runs to affect the first load.
     */
    private boolean autoLoad;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean refreshPending;
    private boolean noMoreData;
    private boolean noMoreToastShown;
    /**
     * Set at the start of initData. loadData sends nothing before then.
     */
    private boolean initialized;

    @Override protected View createView() {
        View view = inflater.inflate(R.layout.fragment_list, null);
        listView = findView(view, R.id.pullToRefreshListView);
        emptyView = findView(view, R.id.empty_view);
        progressBar = findView(view, R.id.progressbar);
        emptyDescView = findView(view, R.id.tv_empty_desc);
        retryView = findView(view, R.id.tv_retry);
        emptyImage = findView(view, R.id.iv_empty);
        return view;
    }

    @Override protected void initData() {
        initialized = true;
        walletDetails = new ArrayList<>();
        adapter = new WalletDetailAdapter(getActivity(), walletDetails);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Needs an arguments bundle; without one this call throws a NullPointerException.
        type = getArguments().getString("type");
        if (NetworkUtil.isNetworkAvailable()) {
            // With network but autoLoad off, nothing is requested here. The list stays empty until
            // some caller invokes loadData.
            if (autoLoad) loadData();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyDescView.setText(R.string.empty_network_error);
            emptyImage.setImageResource(R.drawable.icon_network_error);
            progressBar.setVisibility(View.GONE);
            ToastUtil.showShort(getActivity(), R.string.network_unavailable);
        }
        // Sets the divider height on the inner ListView.
        listView.getRefreshableView().setDividerHeight(1);
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * Does nothing until initData has run. Otherwise it restarts at page 1 with 10 items and
     * clears the end-of-data state. While a load-more request runs, the page 1 request waits
     * until that reply arrives.
     */
    public void loadData() {
        Logger.logMessage("refreshData:,isInit:" + initialized + ",this:" + this);
        // This check comes before the initialized check, so a call during a load-more is always
        // queued.
        if (loadingMore) {
            refreshPending = true;
            return;
        }
        // Calls made before initData are dropped, not remembered.
        if (initialized) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Marks the reply as a refresh, so onSuccess replaces the list and resets pageIndex to
            // 1.
            refreshing = true;
            noMoreToastShown = false;
            noMoreData = false;
            ApiManager.getInstance().getMemberRecordApi().getWalletDetail(this, type, 1, 10);
        }
    }

    @Override protected void initViews() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first=5 with visible=5 and total=10 counts as bottom. An empty list
                // never does.
                boolean bottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                // Only after a user scroll and with no request outstanding, so one bottom reach
                // sends at most one request.
                if (scrolled && bottom && !refreshing && !loadingMore) {
                    if (noMoreData) {
                        // The end-of-data toast shows once, until loadData clears the flags.
                        if (!noMoreToastShown) {
                            noMoreToastShown = true;
                            ToastUtil.showShort(getActivity(), "没有更多数据");
                        }
                    } else {
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // After page 1 has loaded, pageIndex is 1, so this asks for page 2.
                        ApiManager.getInstance().getMemberRecordApi().getWalletDetail(WalletDetailFragment.this, type, pageIndex + 1, 10);
                    }
                }
            }
        });

        // The mode is only ever DISABLED or PULL_FROM_START here, so the pull-up callback has
        // nothing to handle.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable()) loadData();
                else {
                    ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                    // With no network nothing is requested, so the header is closed here, posted
                    // to run after this callback returns.
                    MainThreadPoster.post(new Runnable() {
                        @Override public void run() {listView.onRefreshComplete();}
                    });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable()) loadData();
                else ToastUtil.showShort(getActivity(), R.string.network_unavailable);
            }
        });

    }

    @Override public void onFailure(int id, String msg) {
        super.onFailure(id, msg);
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        refreshing = false;
        // Both flags are cleared because either request may be the one that failed.
        loadingMore = false;
        // The error state appears only when no rows are shown. The retry button is made visible
        // only when the network is up.
        if (walletDetails == null || walletDetails.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                emptyDescView.setText(R.string.empty_data);
                emptyImage.setImageResource(R.drawable.icon_load_error);
                retryView.setVisibility(View.VISIBLE);
            } else {
                emptyDescView.setText(R.string.empty_network_error);
                emptyImage.setImageResource(R.drawable.icon_network_error);
            }
        } else emptyView.setVisibility(View.GONE);
        // Started after loadingMore is cleared, so loadData actually sends instead of queuing
        // itself again.
        if (refreshPending) {
            refreshPending = false;
            loadData();
        }
    }

    @Override public void onSuccess(int id, String msg, Object body) {
        super.onSuccess(id, msg, body);
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // Enables pull from the top once any reply succeeds.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (body != null) {
            WalletDetailEntity entity = (WalletDetailEntity) body;
            if (entity.isSuccess()) {
                List<WalletDetail> details = entity.items;
                if (details != null && details.size() > 0) {
                    // A short page ends paging. For example, 4 rows on page 2 means page 3 is
                    // never requested.
                    if (details.size() < 10) noMoreData = true;
                    if (refreshing) {
                        pageIndex = 1;
                        walletDetails = details;
                    } else if (loadingMore) {
                        pageIndex++;
                        walletDetails.addAll(details);
                    }
                } else {
                    // An empty refresh resets pageIndex and replaces the list with the reply's
                    // list, which may be null. An empty next page only stops paging.
                    if (refreshing) {
                        pageIndex = 1;
                        walletDetails = details;
                    } else if (loadingMore) noMoreData = true;
                }
            }
        }
        // The empty state follows the held list, not this reply, so an unsuccessful body leaves
        // shown rows in place.
        if (walletDetails == null || walletDetails.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyDescView.setText(R.string.empty_data);
            emptyImage.setImageResource(R.drawable.icon_load_error);
        } else emptyView.setVisibility(View.GONE);
        Logger.logMessage("success datas:" + walletDetails);
        adapter.setItems(walletDetails);
        // The flags are cleared only after the branches above have read them.
        refreshing = false;
        loadingMore = false;
        // Runs a refresh that was deferred because a load-more was in flight.
        if (refreshPending) {
            refreshPending = false;
            loadData();
        }
    }
}
