/*
 * Shows the ranked members in a grid that loads thirty at a time. The title is the prize name
 * looked up by the prize code, and the scroll listener requests the next page when the last cell
 * comes into view, unless a request is running or paging has ended. onSuccess appends each page
 * and updates the empty view. An error reply or a failed request stops paging.
 */
package com.quamevio.dejiaassistant.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.RankingListAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.RankingListEntity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜: the members of one prize group ("prize" "1".."8") of a board ("category_id" 1 贡献榜,
 * 2 增速榜), paged from /member/famous/rank (131).
 */
public class RankingListActivity extends ToolBarActivity {

    private static final int PAGE_SIZE = 30;

    private GridView gridView;
    private TextView emptyView;
    private RankingListAdapter adapter;
    private List<RankingListEntity.RankingItem> rankingItems = new ArrayList<RankingListEntity.RankingItem>();
    /**
     * Both come from the intent and are sent unchanged with every page request.
     */
    private String categoryId, prize;
    /**
     * Pages loaded successfully; it starts at 0, so each scroll request asks for pageNo + 1.
     */
    private int pageNo;
    private boolean loading, noMoreData;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_ranking_list);
        gridView = $(R.id.gv);
        emptyView = $(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {
        categoryId = getIntent().getStringExtra("category_id");
        prize = getIntent().getStringExtra("prize");
        String title = "排行榜";
        // prize "3" gives prizeTypeNames[3], "Prize 3"; a missing, non-numeric or out-of-range
        // code throws and keeps "排行榜".
        try {
            title = MyApplication.prizeTypeNames[Integer.parseInt(prize)];
        } catch (Exception e) {
        }
        toolBarView.setTitles("返回", title, null);
        bindBackClick();
        adapter = new RankingListAdapter(this, rankingItems);
        gridView.setAdapter(adapter);
        loadPage(1);
    }

    @Override
    protected void bindEvent() {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers when the last cell is on screen, e.g. 20 + 10 >= 30; an empty grid
                // never triggers it.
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
            ApiManager.getInstance().getMemberApi().getFamousRank(this, categoryId, prize, page, PAGE_SIZE);
        } else {
            ToastUtil.showShort(this, R.string.network_unavailable);
        }
    }

    @Override
    public void onSuccess(int requestCode, String raw, Object entity) {
        super.onSuccess(requestCode, raw, entity);
        switch (requestCode) {
            case 131:
                loading = false;
                RankingListEntity ranking = (RankingListEntity) entity;
                if (ranking.isSuccess()) {
                    // Incremented before the rows are checked, so the next request asks for the
                    // following page.
                    pageNo++;
                    List<RankingListEntity.RankingItem> page = ranking.items;
                    // A page of fewer than 30 rows, e.g. 12, is taken as the last one; a null list
                    // also ends paging.
                    if (page == null || page.size() < PAGE_SIZE) {
                        noMoreData = true;
                    }
                    if (page != null) {
                        rankingItems.addAll(page);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    noMoreData = true;
                    ToastUtil.showShort(this, ranking.msg);
                }
                emptyView.setVisibility(rankingItems.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        super.onFailure(requestCode, error);
        loading = false;
        // A failed request ends paging, so scrolling does not retry it.
        noMoreData = true;
        emptyView.setVisibility(rankingItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
