/*
 * Lists contract messages, with pull-to-refresh and loading more when the list is scrolled to the
 * bottom. refreshList replaces the list with a first page of 10 on each resume and each pull.
 * loadMore appends up to 10 more, using the last message's msg_id as the cursor. The flags
 * refreshing, loadingMore, noMoreData and refreshPending coordinate the two kinds of request. A
 * refresh asked for during a load-more is deferred until that request ends. Replies under codes
 * 148 and 149 update the list and flags, and then updateEmptyView picks the empty-state text.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ContractInfoAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.ContractApi;
import com.quamevio.dejiaassistant.entity.ContractInfoEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.xrefresh.XRefreshLayout;
import com.welvelix.im.db.MsgCountDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子币消息
 */
public class ContractMessageActivity extends ToolBarActivity {

    private ListView listView;
    private XRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView emptyView;

    private ArrayList<ContractInfoEntity.ContractInfo> messages = new ArrayList<ContractInfoEntity.ContractInfo>();
    private ContractInfoAdapter adapter;

    ContractApi messageService = ApiManager.getInstance().getContractApiAlt();
    /**
     * scrolled waits for user scrolling, noMoreData marks the end of the list, and noMoreHintShown
     * limits the end toast to one per refresh. refreshing and loadingMore mark requests in flight,
     * and refreshPending holds a deferred refresh.
     */
    private boolean scrolled, noMoreData, noMoreHintShown, refreshing, loadingMore, refreshPending;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_message);
        listView = $(R.id.listview);
        refreshLayout = $(R.id.xrefresh_layout);
        progressBar = $(R.id.progressbar);
        emptyView = $(R.id.tv_empty_desc);

        toolBarView.setTitleTexts("返回", "电子币消息", null);
        bindBackClick();
        // 清除电子币未读消息数
        MsgCountDao.saveUnreadCount("htkxx", 0, null);
    }

    @Override
    protected void initData() {
        // The op type is set to 1 before each request and back to 2 once a reply or failure has
        // been handled.
        refreshLayout.setOpType(1);
        adapter = new ContractInfoAdapter(this, messages);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindEvent() {
        refreshLayout.setOnRefreshListener(new XRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(XRefreshLayout xRefreshView) {
                refreshList();
            }

            @Override
            public void onLoadMore(XRefreshLayout xRefreshView) {

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Loading more is allowed only after a real scroll-state change, not from the
                // onScroll calls made during layout.
                scrolled = true;
            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断是否到最底部
                boolean isEnd = false;
                // With firstVisibleItem 5, visibleItemCount 6 and totalItemCount 11, 5 + 6 >= 11,
                // so the end is reached.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    isEnd = true;
                }
                // Nothing loads while either request is in flight. Once noMoreData is set, the
                // toast appears once, until a refresh resets noMoreHintShown.
                if (scrolled && isEnd && !refreshing && !loadingMore) {
                    if (noMoreData) {
                        if (!noMoreHintShown) {
                            noMoreHintShown = true;
                            ToastUtil.showShort(ContractMessageActivity.this, "没有更多数据了");
                        }
                    } else {
                        loadMore();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshList();
    }

    private void refreshList() {
        // While a load-more request runs, the page 1 request waits until that reply arrives.
        if (loadingMore) {
            refreshPending = true;
            return;
        }
        if (NetworkUtil.isNetworkAvailable()) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            refreshing = true;
            // A refresh resets the end markers, so loading more can start again after a new first
            // page.
            noMoreData = false;
            noMoreHintShown = false;
            refreshLayout.setOpType(1);
            messageService.loadMessages(this, AppSettings.getInstance().getUserInfo().getUserCode(), null, null, 10);
        } else {
            try {
                // Offline, the pull indicator is stopped and updateEmptyView shows the error
                // state.
                refreshLayout.finishRefresh(5);
            } catch (Exception e) {
            }
            refreshLayout.setOpType(2);
            updateEmptyView(true);
        }
    }

    private void loadMore() {
        if (NetworkUtil.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            loadingMore = true;
            refreshLayout.setOpType(1);
            // Expects at least one message, because the last entry's msg_id is the cursor; the
            // order is "desc" and the page size is 10.
            messageService.loadSystemMessages(this, AppSettings.getInstance().getUserInfo().getUserCode(), messages.get(messages.size() - 1).msg_id, "desc", 10);
        } else {
            try {
                refreshLayout.finishRefresh(5);
            } catch (Exception e) {
            }
            refreshLayout.setOpType(2);
            updateEmptyView(true);
        }
    }

    @Override
    public void onSuccess(int requestCode, String objTag, Object response) {
        super.onSuccess(requestCode, objTag, response);
        progressBar.setVisibility(View.GONE);
        switch (requestCode) {
            case 148:
                ContractInfoEntity pageData2 = (ContractInfoEntity) response;
                // The list is replaced only while a refresh is outstanding; a reply that arrives
                // after a failure cleared refreshing is dropped.
                if (refreshing) {
                    messages.clear();
                    messages.addAll(pageData2.items);
                    adapter.notifyDataSetChanged();
                }
                refreshing = false;
                refreshLayout.finishRefresh(5);
                refreshLayout.setOpType(2);
                break;

            case 149:

                ContractInfoEntity pageData3 = (ContractInfoEntity) response;
                List<ContractInfoEntity.ContractInfo> loadedMessages = pageData3.items;
                if (loadedMessages != null) {
                    // A short page marks the end: for example, 7 items are appended and noMoreData
                    // turns true.
                    if (loadedMessages.size() < 10) {
                        noMoreData = true;
                    }
                    if (loadedMessages.size() > 0) {
                        messages.addAll(pageData3.items);
                        adapter.notifyDataSetChanged();
                    }
                } else if (loadingMore) {
                    noMoreData = true;
                }
                loadingMore = false;
                refreshLayout.setOpType(2);
                break;

            default:
                break;
        }

        // Runs after every reply code, so the progress bar and empty text always match the current
        // list.
        updateEmptyView(false);
        // loadingMore has been cleared by now, so the deferred refresh can actually send its
        // request.
        if (refreshPending) {
            refreshPending = false;
            refreshList();
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);

        progressBar.setVisibility(View.GONE);
        // Both flags are cleared because the failure may belong to either request.
        if (refreshing) {
            refreshLayout.finishRefresh(5);
        }
        refreshing = false;
        loadingMore = false;
        refreshLayout.setOpType(2);
        updateEmptyView(true);
        if (refreshPending) {
            refreshPending = false;
            refreshList();
        }
    }

    /**
     * showErrorToast separates failures from normal replies. With messages present, a failure
     * gives a toast only. With none, the empty view shows either the network-error text or the
     * no-data text.
     */
    private void updateEmptyView(boolean showErrorToast) {
        progressBar.setVisibility(View.GONE);
        if (messages.size() > 0) {
            emptyView.setVisibility(View.GONE);
            if (showErrorToast) {
                // 显示Toast
                ToastUtil.showShort(ContractMessageActivity.this, R.string.network_unavailable);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (showErrorToast) {
                emptyView.setText("网络错误");
            } else {
                emptyView.setText("暂无数据");
            }
        }
    }

}
