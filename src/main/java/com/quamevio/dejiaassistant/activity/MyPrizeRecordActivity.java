/*
 * Lists the member's prize-rank history. bindEvent attaches the adapter, shows the progress bar
 * and requests the history from the member API, and each pull-to-refresh repeats the request. A
 * successful response replaces the contents of records and notifies the adapter. After a response
 * or a failure, showEmptyState hides the progress bar and, when records is empty, installs the
 * empty view with a message that tells a network error apart from an empty result.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.PrizeHistoryAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.PirzeHistoryInfoEntity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖衔历史记录
 */
public class MyPrizeRecordActivity extends ToolBarActivity {

    private PullToRefreshListView listView;
    private PrizeHistoryAdapter adapter;
    /**
     * Handed to the adapter once; the success handler clears and refills this same list instead of
     * replacing it.
     */
    private List<PirzeHistoryInfoEntity.PirzeHistoryInfo> records = new ArrayList<>();
    private ProgressBar progressBar;
    private View emptyView;  // 空页面
    private TextView emptyDescView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_prize_record);
        toolBarView.setHeaderText("返回", "历史记录", null);
        listView = $(R.id.listView);
        progressBar = $(R.id.progressbar);
        emptyView = $(R.id.empty_view);
        emptyDescView = $(R.id.tv_empty_desc);
    }

    /**
     * Left empty; the first load starts from bindEvent, after the adapter exists.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {
        adapter = new PrizeHistoryAdapter(this,records);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRecords();
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        loadRecords();
    }

    private void loadRecords(){
        ApiManager.getInstance().getMemberApi().getPrizeHistory(this);
    }

    @Override
    public void onSuccess(int statusCode, String content, Object res) {
        progressBar.setVisibility(View.GONE);
        switch (statusCode){
            // Other status codes are ignored, which hides the progress bar but leaves the refresh
            // indicator and the list as they were.
            case 154:
                if (res != null) {
                    PirzeHistoryInfoEntity entity = (PirzeHistoryInfoEntity) res;
                    if (entity.isSuccess()){
                        // A null items list keeps the old records; an empty one clears them.
                        if (entity.items != null) {
                            // 添加到记录表中，刷新适配器
                            records.clear();
                            if (entity.items.size() > 0){
                                records.addAll(entity.items);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        // 请求不成功
                        ToastUtil.showShort(this,entity.msg);
                    }
                }
                listView.onRefreshComplete();
                showEmptyState(false);

                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        showEmptyState(true);
    }

    private void showEmptyState(boolean isServiceException){
        progressBar.setVisibility(View.GONE);
        // When records are already present the empty view is not installed, so a failed refresh
        // keeps showing the previous list.
        if (records.size() <= 0){
            listView.setEmptyView(emptyView);
            if (isServiceException){
                emptyDescView.setText("网络错误");
            }else {
                emptyDescView.setText("暂无数据");
            }
        }
    }
}
