/*
 * Lists contract details of one type for the signed-in employee, ten per page, with pull-down
 * refresh and automatic load-more at the bottom. loadData always asks for page 1 and the scroll
 * listener asks for page + 1. The refreshing and loadingMore flags record which request is in
 * flight, and onSuccess uses them to replace or append items. A page-1 request made during a
 * load-more is deferred through refreshPending and sent once that reply is handled. Pull-down
 * refresh stays disabled until the first successful reply, and types "4" and "0" reload on every
 * onResume.
 */
package com.quamevio.dejiaassistant.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ContractDetailAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.bean.ContractDetail;
import com.quamevio.dejiaassistant.entity.ContractDetailEntity;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同列表
 */
public class ContractListFragment extends BaseFragment {

    ContractDetailAdapter adapter;
    List<ContractDetail> items;
    String type;
    /**
     * Last page shown; set to 1 by a refresh and raised by one for each successful load-more that
     * returned items.
     */
    int page;
    private boolean refreshing;//是否刷新中
    private boolean loadingMore;//是否加载更多
    /**
     * Set when loadData is called during a load-more; both reply handlers check it last and call
     * loadData again.
     */
    private boolean refreshPending;
    private boolean noMoreData;//是否没有更多数据
    private boolean scrolled;//是否进行了滚动
    /**
     * Limits the no-more-data toast to once per refresh; loadData clears it.
     */
    private boolean toastShown;//是否显示了没有更多数据的提示

    PullToRefreshListView listView;//下拉刷新控件
    LinearLayout emptyView;
    TextView retryView;
    ImageView emptyImage;
    TextView emptyDescView;
    ProgressBar progressBar;

    @Override
    protected View createView() {
        View rootView = inflater.inflate(R.layout.fragment_list, null);
        listView = findView(rootView, R.id.pullToRefreshListView);
        emptyView = findView(rootView, R.id.empty_view);
        progressBar = findView(rootView, R.id.progressbar);
        emptyDescView = findView(rootView,R.id.tv_empty_desc);
        retryView = findView(rootView, R.id.tv_retry);
        emptyImage = findView(rootView, R.id.iv_empty);
        return rootView;
    }

    @Override
    protected void initData() {
        // Set before the auto-load below because loadData does nothing while ready is false.
        ready = true;
        items = new ArrayList<ContractDetail>();
        adapter = new ContractDetailAdapter(activity, items);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);//禁用刷新
        // Read before the auto-load below, since the request sends this type.
        type = getArguments().getString("type");

        if(NetworkUtil.isNetworkAvailable()) {
            if(autoLoad) {
                loadData();
            }
        }else {
            emptyView.setVisibility(View.VISIBLE);
            emptyDescView.setText(R.string.empty_network_error);
            emptyImage.setImageResource(R.drawable.icon_network_error);
            progressBar.setVisibility(View.GONE);
            ToastUtil.showShort(getActivity(),R.string.network_unavailable);
        }
        listView.getRefreshableView().setDividerHeight(1);
    }

    @Override
    protected void initViews() {
        // Listeners are attached in initViews, after initData, so an auto-load started there may
        // already be in flight.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only after a real scroll-state change may reaching the bottom trigger load-more;
                // onScroll calls that arrive earlier start no request.
                scrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 5 with 5 visible of 10 gives 10 >= 10, so the last row
                // is visible; an empty list never counts.
                boolean isLastRow = (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount));
                // 是否滚动到底部
                if (scrolled && isLastRow && !refreshing && !loadingMore) {
                    // Reaching the bottom while a request runs does nothing; with no more data
                    // only the toast shows, once.
                    if (noMoreData) {
                        if (!toastShown) {
                            toastShown = true;
                            ToastUtil.showShort(getActivity(), "没有更多数据");
                        }
                    } else {
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // Asks for the next page of 10; page itself is raised only when the reply
                        // arrives in onSuccess.
                        ApiManager.getInstance().getContractApiAlt().loadUseDetails(ContractListFragment.this, AppSettings.getInstance().getUserInfo().getEmpId(), type, page + 1, 10);
                    }
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadData();
                } else {
                    ToastUtil.showShort(ContractListFragment.this.getActivity(), R.string.network_unavailable);
                    // No request is sent here, so neither reply handler would end the pull state;
                    // completion is posted to the main thread instead.
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }

            // Only PULL_FROM_START is ever enabled, so this has nothing to handle.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtil.isNetworkAvailable()) {
                    loadData();
                }else {
                    ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                }
            }
        });
    }

    private boolean autoLoad;
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }
    private boolean ready;
    public void loadData() {
        // While a load-more request runs, the page 1 request waits until that reply arrives.
        if (loadingMore) {
            refreshPending = true;
            return;
        }
        if(ready) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Tells onSuccess to replace the list instead of appending.
            refreshing = true;
            toastShown = false;
            // Clears the end-of-data state so load-more works again after a refresh.
            noMoreData = false;
            ApiManager.getInstance().getContractApiAlt().loadUseDetails(ContractListFragment.this, AppSettings.getInstance().getUserInfo().getEmpId(), type, 1, 10);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These two types request page 1 again each time the fragment resumes.
        if("4".equals(type) || "0".equals(type)) {
            loadData();
        }
    }

    @Override
    public void onFailure(int cmd, String message) {
        super.onFailure(cmd, message);
        progressBar.setVisibility(View.GONE);
        //加载失败，停止刷新
        listView.onRefreshComplete();
        // Both flags are cleared so scrolling can request again; page is unchanged, so a failed
        // load-more retries the same page number.
        refreshing = false;
        loadingMore = false;

        if(items != null && items.size()>0) {
            emptyView.setVisibility(View.GONE);
        }else {
            emptyView.setVisibility(View.VISIBLE);
            if(NetworkUtil.isNetworkAvailable()) {
                emptyDescView.setText(R.string.empty_data);
                emptyImage.setImageResource(R.drawable.icon_load_error);
                retryView.setVisibility(View.VISIBLE);
            }else {
                emptyDescView.setText(R.string.empty_network_error);
                emptyImage.setImageResource(R.drawable.icon_network_error);
            }
        }
        if (refreshPending) {
            refreshPending = false;
            loadData();
        }
    }

    @Override
    public void onSuccess(int cmd, String message, Object data) {
        super.onSuccess(cmd, message, data);
        progressBar.setVisibility(View.GONE);
        //加载成功，停止刷新
        listView.onRefreshComplete();
        //启用下拉刷新
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (data != null) {
            Logger.logMessage("返回详情信息result：" + message);
            ContractDetailEntity entity = (ContractDetailEntity) data;
            // An unsuccessful entity leaves items as they were, but the flags are still cleared
            // below.
            if (entity.isSuccess()) {
                List<ContractDetail> itemList = entity.items;
                if (itemList != null && itemList.size() > 0) {
                    // A page shorter than 10 is taken as the last. Example: 7 items set
                    // noMoreData, and the scroll listener then only shows the toast.
                    if (itemList.size() < 10) {
                        noMoreData = true;
                    }
                    if (refreshing) {
                        page = 1;
                        // A refresh replaces the list object; adapter.setItems below hands the new
                        // list to the adapter.
                        items = itemList;
                    } else if (loadingMore) {
                        page++;
                        items.addAll(itemList);
                    }
                } else {
                    // A refresh with no items empties the screen, and items may become null here,
                    // which the check below treats as empty. An empty load-more only marks the end
                    // of data.
                    if (refreshing) {
                        page = 1;
                        items = itemList;
                    } else if (loadingMore) {
                        noMoreData = true;
                    }
                }
            }
        }

        if(items != null && items.size()>0) {
            emptyView.setVisibility(View.GONE);//如果请求成功的话
        }else {
            emptyView.setVisibility(View.VISIBLE);
            emptyDescView.setText(R.string.empty_data);
            emptyImage.setImageResource(R.drawable.icon_load_error);
        }
        adapter.setItems(items);
        // Flags are cleared only after the items update; then any deferred refresh starts.
        refreshing = false;
        loadingMore = false;
        if (refreshPending) {
            refreshPending = false;
            loadData();
        }
    }
}
