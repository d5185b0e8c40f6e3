/*
 * Shows the pay detail rows in a list that loads ten at a time. initData requests page 1, and the
 * scroll listener asks for the next page when the last row comes into view, unless a request is
 * running or the end was reached. onSuccess appends each page, keeps the newest header and shows
 * the empty view while nothing has been loaded. An error reply or a failed request ends paging.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.PayrollDetailAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.MyPayrollDetailEntity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工资明细 (/member/daily_settlement, 200). The reply's header holds the column labels that
 * PayrollDetailAdapter reads from this activity; a row with last_row "1" ends the paging.
 */
public class MyPayrollDetailActivity extends ToolBarActivity {

    private static final int PAGE_SIZE = 10;

    /**
     * Kept across pages; a page that comes without a header keeps the earlier one.
     */
    public MyPayrollDetailEntity.MyPayrollHeader header;

    private ListView listView;
    private TextView emptyView;
    private PayrollDetailAdapter adapter;
    private List<MyPayrollDetailEntity.MyPayrollDetailItem> items = new ArrayList<MyPayrollDetailEntity.MyPayrollDetailItem>();
    /**
     * Count of pages loaded successfully; it starts at 0, so each scroll request asks for page
     * pageNo + 1.
     */
    private int pageNo;
    /**
     * loading blocks overlapping requests; noMoreData stops paging for good after the last page,
     * an error reply or a failure.
     */
    private boolean loading, noMoreData;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_payroll_detail);
        toolBarView.setTitles("返回", "工资明细", null);
        bindBackClick();
        listView = $(R.id.listview);
        emptyView = $(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {
        adapter = new PayrollDetailAdapter(this, items);
        listView.setAdapter(adapter);
        loadPage(1);
    }

    @Override
    protected void bindEvent() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen, e.g. first 5 plus 5 visible >= 10 rows;
                // totalItemCount 0 is excluded so an empty list does not start loading here.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !loading && !noMoreData) {
                    loadPage(pageNo + 1);
                }
            }
        });
    }

    private void loadPage(int page) {
        // Without network loading stays false, so the next scroll to the end tries again.
        if (NetworkUtil.isNetworkAvailable()) {
            loading = true;
            ApiManager.getInstance().getMemberRecordApi().getDailySettlement(this, page, PAGE_SIZE);
        } else {
            ToastUtil.showShort(this, R.string.network_unavailable);
        }
    }

    @Override
    public void onSuccess(int requestCode, String raw, Object entity) {
        super.onSuccess(requestCode, raw, entity);
        switch (requestCode) {
            case 200:
                loading = false;
                MyPayrollDetailEntity payroll = (MyPayrollDetailEntity) entity;
                if (payroll.isSuccess()) {
                    // Counted before the rows are checked, so a successful page advances the page
                    // number even when it brings no rows.
                    pageNo++;
                    if (payroll.header != null) {
                        header = payroll.header;
                    }
                    List<MyPayrollDetailEntity.MyPayrollDetailItem> page = payroll.items;
                    // A short page ends paging, e.g. 7 of 10 rows; a full page of 10 also ends it
                    // when its last row has last_row "1".
                    if (page == null || page.size() < PAGE_SIZE
                            || "1".equals(page.get(page.size() - 1).last_row)) {
                        noMoreData = true;
                    }
                    // Rows are added only once a header is known, since the adapter needs its
                    // labels.
                    if (page != null && header != null) {
                        items.addAll(page);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    noMoreData = true;
                    ToastUtil.showShort(this, payroll.msg);
                }
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        loading = false;
        noMoreData = true;
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
