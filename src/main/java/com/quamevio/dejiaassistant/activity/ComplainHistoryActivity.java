/*
 * Shows the complaint history as a paged pull-to-refresh list, 20 records per request. loadData
 * asks for page 1, and a scroll near the end asks for page + 1. Both answers land in onSuccess or
 * onFailure, which use the loading and loadingMore flags to tell a refresh from a next-page load
 * and then clear them; while either flag is set, no second request starts. Returning from any
 * started screen reloads the list, and an EventBus event keyed COMPLAIN redraws the rows. Once
 * every page is in, cached complaints missing from the list are pruned.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.ComplainHistoryAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.ComplainHistoryEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.storage.ComplainCache;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.view.ToolBarView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComplainHistoryActivity extends BaseActivity {

    ToolBarView toolbar;

    PullToRefreshListView listView;

    LinearLayout emptyView;

    TextView emptyDescView;

    TextView retryView;

    ImageView emptyImage;

    ProgressBar progressBar;


    ComplainHistoryAdapter adapter;
    List<ComplainHistoryEntity.ComplainHistoryBean> complains;

    /**
     * Last page number merged into complains: 1 after a refresh, and raised only when a next-page
     * answer carries items.
     */
    int page;

    ComplainHistoryActivity activity;


    /**
     * Set while a page-1 request is pending; onSuccess reads it to replace the list rather than
     * append to it.
     */
    private boolean loading;
    /**
     * Set while a next-page request is pending; onSuccess reads it to append and to advance page.
     */
    private boolean loadingMore;
    /**
     * Set when an answer has fewer than 20 items or none, which stops further next-page requests
     * until loadData clears it.
     */
    private boolean noMoreData;
    /**
     * Stays false until the first scroll-state change, so onScroll calls made before the user ever
     * scrolls cannot start a next-page load.
     */
    private boolean scrolled;
    /**
     * Limits the no-more-data toast to once per refresh cycle; loadData resets it.
     */
    private boolean noMoreToasted;
    /**
     * Makes the cache pruning in onSuccess run at most once per activity instance.
     */
    boolean autoLoaded;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_list);
        toolbar = $(R.id.toolbar);
        listView = $(R.id.pullToRefreshListView);
        emptyView = $(R.id.empty_view);
        progressBar = $(R.id.progressbar);
        emptyDescView = $(R.id.tv_empty_desc);
        retryView = $(R.id.tv_retry);
        emptyImage = $(R.id.iv_empty);
    }

    @Override
    protected void initData() {
        activity = this;
        // Needed for onEventMainThread to receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);
        toolbar.setTextTitleCenter("投诉记录");
        Button btnTitleRight = toolbar.getBtnTitleRight();
        btnTitleRight.setText("发起投诉");
        btnTitleRight.setTextColor(Color.parseColor("#3B98FF"));
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any return from this screen triggers onActivityResult, which reloads the list
                // whatever the result.
                startActivityForResult(new Intent(activity, ComplainTypeExListActivity.class),1);
            }
        });
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter starts empty and is filled by setItems in onSuccess.
        adapter = new ComplainHistoryAdapter(this, null);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void bindEvent() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolled = true;
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once a full page is shown and the end of the list is near
                boolean autoLoad = false;
                // Example: with 20 rows, first visible 10 and 8 visible, 10 + 8 = 18 >= 20 - 3 =
                // 17, so autoLoad is true. With fewer than 20 rows, only one short page exists and
                // nothing loads.
                if (totalItemCount >= 20 &&
                        (firstVisibleItem + visibleItemCount) >= (totalItemCount - 3)) {
                    autoLoad = true;
                }
                if (scrolled && autoLoad && !loading && !loadingMore) {
                    if (noMoreData) {
                        if (!noMoreToasted) {
                            noMoreToasted = true;
                            ToastUtil.showShort(activity, "没有更多数据");
                        }
                    } else {
                        // loadingMore is set before the request so onSuccess appends and further
                        // onScroll calls do nothing meanwhile. page itself only advances once
                        // items arrive.
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        ApiManager.getInstance().getMemberSupport().getComplainHistory(activity, page + 1, 20);
                    }
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // A refresh starts only with network and no pending request; otherwise nothing is
                // requested.
                if (NetworkUtil.isNetworkAvailable() && !loading && !loadingMore) {
                    loadData();
                } else {
                    ToastUtil.showShort(activity, R.string.network_unavailable);
                    // Without this, the pull header would stay in its refreshing state, because no
                    // answer will arrive to call onRefreshComplete.
                    MainThreadPoster.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter, and the instanceof check skips
                // any row that is not a complaint bean.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ComplainHistoryEntity.ComplainHistoryBean) {
                    ComplainHistoryEntity.ComplainHistoryBean complain = (ComplainHistoryEntity.ComplainHistoryBean) item;
                    ComplainDetailActivity.start(activity, complain.complain_id,2);
                }
            }
        });
    }

    public void loadData() {
        // A pull or onActivityResult that arrives while a request is pending is dropped rather
        // than queued.
        if (loading || loadingMore) return;
        loading = true;
        // Both flags are cleared so a fresh list can page and toast again.
        noMoreToasted = false;
        noMoreData = false;
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        ApiManager.getInstance().getMemberSupport().getComplainHistory(this,1, 20);
    }

    @Override
    public void onSuccess(int reqType, String methodUnique, Object result) {
        super.onSuccess(reqType, methodUnique, result);
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        if (result != null) {
            ComplainHistoryEntity entity = (ComplainHistoryEntity) result;
            if (entity.isSuccess()) {
                List<ComplainHistoryEntity.ComplainHistoryBean> list = entity.items;
                if (list != null && list.size() > 0) {
                    // A short page means the server has nothing after it.
                    if (list.size() < 20) {
                        noMoreData = true;
                    }
                    // Example: a refresh returns 20 items, so page = 1 and the next scroll asks
                    // for page 2. If that returns 7 items, page becomes 2, they are appended, and
                    // noMoreData is set.
                    if (loading) {
                        page = 1;
                        complains = list;
                    } else if (loadingMore) {
                        page++;
                        complains.addAll(list);
                    }
                } else {
                    // On an empty refresh, complains becomes that null or empty list, and
                    // updateEmptyView then shows the empty view.
                    if (loading) {
                        page = 1;
                        noMoreData = true;
                        complains = list;
                    } else if (loadingMore) {
                        noMoreData = true;
                    }
                }
                adapter.setItems(complains);

                // Once the whole list is loaded, drop cached complaints that are no longer listed
                if (!autoLoaded && noMoreData && NetworkUtil.isNetworkAvailable()) {
                    autoLoaded = true;
                    Map notCompletedCom = ComplainCache.getInstance().getAllComplains();
                    // Nothing is listed, so every cached complaint is dropped.
                    if (complains == null || complains.size() == 0) {
                        ComplainCache.getInstance().clearComplains();
                    } else {
                        if (notCompletedCom != null && notCompletedCom.size() > 0) {
                            Set<String> complid = notCompletedCom.keySet();
                            // Each cached key is compared with every listed complain_id, and keys
                            // with no match are removed from the cache.
                            for (String s : complid) {
                                boolean exist = false;
                                for (ComplainHistoryEntity.ComplainHistoryBean comb : complains) {
                                    if (s.equals(comb.complain_id)) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist) {
                                    ComplainCache.getInstance().removeComplain(s);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The flags are cleared even when the entity reports failure, which reopens loadData and
        // scroll loading.
        loading = false;
        loadingMore = false;
        updateEmptyView();
    }

    @Override
    public void onFailure(int reqType, String errorMsg) {
        super.onFailure(reqType, errorMsg);
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        loading = false;
        loadingMore = false;
        updateEmptyView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request code and result code, including a cancelled complaint or a
        // detail view.
        loadData();
    }

    /**
     * The empty view's text and image depend on whether the network is reachable at the moment of
     * the call.
     */
    private void updateEmptyView() {
        if (complains != null && complains.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                emptyDescView.setText(R.string.empty_data);
                emptyImage.setImageResource(R.drawable.icon_load_error);
            } else {
                emptyDescView.setText(R.string.empty_network_error);
                emptyImage.setImageResource(R.drawable.icon_network_error);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With this EventBus, the onEventMainThread name means delivery on the main thread. Only the
     * current rows are redrawn; no new request is made.
     */
    public void onEventMainThread(EventEntity entity) {
        if("COMPLAIN".equals(entity.key) && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
