/*
 * Shows the member's performance by requesting it from the member API on first load and on each
 * pull-down, then handing the first returned record to the list adapter. Both network callbacks
 * hide the progress bar and end the pull-to-refresh animation before reading the result. The last
 * record received is kept in info, and while info is still null the progress bar is shown again.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.PerformanceAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.PerFormanceEntity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.util.ToastUtil;

/**
 * 我的业绩
 */
public class MyPerformanceActivity extends ToolBarActivity {
    PullToRefreshListView listView;
    PerformanceAdapter adapter;
    /**
     * First record of the latest successful response; it stays null until a response with at least
     * one item arrives, and it is kept across later failures or empty responses.
     */
    PerFormanceEntity.PerFormanceInfo info;
    ProgressBar progressBar;
    View emptyView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_performance);
        toolBarView.setHeaderText("返回", "我的业绩", null);
        listView = $(R.id.lv);
        progressBar = $(R.id.progressbar);
        emptyView = $(R.id.empty_view);
    }

    @Override
    protected void initData() {
        // Uses progressBar as found by initView, so initView must have run before this.
        progressBar.setVisibility(View.VISIBLE);
        ApiManager.getInstance().getMemberApi().getPerformance(this);
    }

    @Override
    protected void bindEvent() {
        adapter = new PerformanceAdapter(this);
        listView.setAdapter(adapter);
        listView.setShowIndicator(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                ApiManager.getInstance().getMemberApi().getPerformance(MyPerformanceActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        super.onFailure(statusCode, error_msg);
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        ToastUtil.showShort(this, "网络错误");
        showLoadingIfEmpty();
    }

    @Override
    public void onSuccess(int statusCode, String content, Object res) {
        super.onSuccess(statusCode, content, res);
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        switch (statusCode) {
            // Only responses tagged 155 are read; any other status code changes nothing beyond the
            // hidden progress bar and the finished refresh.
            case 155:
                PerFormanceEntity perFormanceEntity = (PerFormanceEntity) res;
                if (perFormanceEntity.isSuccess()) {
                    // A null or empty items list keeps the previous info and adapter content.
                    if (perFormanceEntity.items != null && perFormanceEntity.items.size() > 0) {
                        info = perFormanceEntity.items.get(0);
                        adapter.setPerformanceInfo(info);
                    }
                } else {
                    ToastUtil.showShort(this, perFormanceEntity.msg);
                }
                showLoadingIfEmpty();
                break;
        }
    }

    public void showLoadingIfEmpty() {
        // 没有数据就显示正在加载
        if (info == null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }


}
