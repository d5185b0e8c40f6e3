package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.SystemMessageAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api2.SystemApi;
import com.quamevio.dejiaassistant.entity.SystemInfoEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.xrefresh.XRefreshLayout;
import com.welvelix.im.db.MsgCountDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表: first page 157, then pages keyed by the last msg_id (158).
 */
public class SystemMessageActivity extends ToolBarActivity {

    private static final int PAGE_SIZE = 10;

    private ListView listView;
    private XRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView emptyView;

    private ArrayList<SystemInfoEntity.SystemInfo> messages = new ArrayList<SystemInfoEntity.SystemInfo>();
    private SystemMessageAdapter adapter;

    SystemApi messageService = ApiManager.getInstance().getSessionApi();
    private boolean scrolled, noMoreData, noMoreHintShown, refreshing, loadingMore, refreshPending;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_message);
        listView = $(R.id.listview);
        refreshLayout = $(R.id.xrefresh_layout);
        progressBar = $(R.id.progressbar);
        emptyView = $(R.id.tv_empty_desc);

        toolBarView.setTitles("返回", "系统消息", null);
        bindBackClick();
        // 清除系统消息未读数
        MsgCountDao.saveUnreadCount("xtxx", 0, null);
    }

    @Override
    protected void initData() {
        refreshLayout.setOpType(1);
        adapter = new SystemMessageAdapter(this, messages);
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
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean isEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (scrolled && isEnd && !refreshing && !loadingMore) {
                    if (noMoreData) {
                        if (!noMoreHintShown) {
                            noMoreHintShown = true;
                            ToastUtil.showShort(SystemMessageActivity.this, "没有更多数据了");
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
            noMoreData = false;
            noMoreHintShown = false;
            refreshLayout.setOpType(1);
            messageService.getMessage(this, AppSettings.getInstance().getUserInfo().getUserNo(), null, null, PAGE_SIZE);
        } else {
            refreshLayout.setOpType(2);
            updateEmptyView(true);
        }
    }

    private void loadMore() {
        if (NetworkUtil.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            loadingMore = true;
            refreshLayout.setOpType(1);
            messageService.getMessageMore(this, AppSettings.getInstance().getUserInfo().getUserNo(),
                    messages.get(messages.size() - 1).msg_id, "desc", PAGE_SIZE);
        } else {
            refreshLayout.setOpType(2);
            updateEmptyView(true);
        }
    }

    @Override
    public void onSuccess(int requestCode, String raw, Object entity) {
        super.onSuccess(requestCode, raw, entity);
        progressBar.setVisibility(View.GONE);
        SystemInfoEntity page = (SystemInfoEntity) entity;
        List<SystemInfoEntity.SystemInfo> items = page == null ? null : page.items;
        switch (requestCode) {
            case 157:
                if (refreshing) {
                    messages.clear();
                    if (items != null) {
                        messages.addAll(items);
                    }
                    adapter.notifyDataSetChanged();
                }
                refreshing = false;
                refreshLayout.finishRefresh(5);
                refreshLayout.setOpType(2);
                break;
            case 158:
                if (items == null || items.size() < PAGE_SIZE) {
                    noMoreData = true;
                }
                if (items != null && items.size() > 0) {
                    messages.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                loadingMore = false;
                refreshLayout.setOpType(2);
                break;
            default:
                break;
        }
        updateEmptyView(false);
        if (refreshPending) {
            refreshPending = false;
            refreshList();
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        progressBar.setVisibility(View.GONE);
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

    private void updateEmptyView(boolean showErrorToast) {
        if (messages.size() > 0) {
            emptyView.setVisibility(View.GONE);
            if (showErrorToast) {
                ToastUtil.showShort(this, R.string.network_unavailable);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(showErrorToast ? "网络错误" : "暂无数据");
        }
    }
}
