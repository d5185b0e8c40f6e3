/*
 * Shows a paged list of coupon tickets from getBagCoupons, ten per page, with pull-to-refresh,
 * load-more at the bottom, and an empty view that tells a failed load apart from a lost network.
 * initData, onResume, an EventBus event, a pull and the retry button all go through loadData,
 * which asks for page 1, while the scroll listener asks for page pageIndex + 1. Both replies land
 * in onSuccess or onFailure, which use the refreshing and loadingMore flags to tell which request
 * answered and whether to replace or append. A refresh asked for during a load-more is held in
 * refreshPending and started once that reply has been handled. Pull-to-refresh stays disabled
 * until the first successful reply.
 */
package com.quamevio.dejiaassistant.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.TicketDetailActivity;
import com.quamevio.dejiaassistant.adapter.TicketEntranceAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.CardTicketEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class TicketListFragment extends BaseFragment {

    PullToRefreshListView listView;
    LinearLayout emptyView;
    TextView emptyDescView;
    TextView retryView;
    ImageView emptyImage;
    ProgressBar progressBar;

    TicketEntranceAdapter adapter;
    /**
     * Items the adapter shows. It is null until a refresh reply carries items. A refresh replaces
     * the reference and a load-more appends to it.
     */
    private List<CardTicketEntity.CardTicketItem> tickets;
    /**
     * True from loadData's page 1 request until its reply is handled. The reply handlers read it
     * to decide that the result replaces the list.
     */
    private boolean refreshing;
    /**
     * True from a next-page request until its reply is handled. While it is set, loadData defers
     * instead of sending.
     */
    private boolean loadingMore;
    /**
     * Set when loadData is called during a load-more. It is consumed at the end of onSuccess or
     * onFailure.
     */
    private boolean refreshPending;
    /**
     * Only ever set to true, on the first scroll-state change. onScroll calls made before the user
     * touches the list, such as those during layout, can therefore never start a load-more.
     */
    private boolean scrolled;
    /**
     * Set when a reply brings fewer than 10 items, or none. Only loadData clears it, and while it
     * is set the bottom of the list shows a toast instead of paging.
     */
    private boolean noMoreData;
    private boolean noMoreToastShown;
    /**
     * Set by the first reply that reaches onSuccess, even one whose body is null or unsuccessful.
     * onResume keeps loading only while it is false.
     */
    private boolean dataLoaded;
    /**
     * Last page merged into tickets, so a load-more asks for pageIndex + 1. Before any reply it is
     * 0, so a load-more would ask for page 1.
     */
    int pageIndex;
    Handler handler = null;

    @Override protected View createView() {
        View view = inflater.inflate(R.layout.fragment_list, null);
        listView = findView(view, R.id.pullToRefreshListView);
        emptyView = findView(view, R.id.empty_view);
        emptyDescView = findView(view, R.id.tv_empty_desc);
        retryView = findView(view, R.id.tv_retry);
        emptyImage = findView(view, R.id.iv_empty);
        progressBar = findView(view, R.id.progressbar);
        return view;
    }

    @Override protected void initData() {
        EventBus.getDefault().register(this);
        adapter = new TicketEntranceAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        handler = new Handler();
        // Pull-to-refresh stays off until onSuccess switches it to PULL_FROM_START, so no pull can
        // start before the first reply.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (NetworkUtil.isNetworkAvailable()) {
            loadData();
        } else {
            // Without network no request is sent and the network error state is shown. Because
            // dataLoaded stays false, onResume tries loading again later.
            emptyView.setVisibility(View.VISIBLE);
            emptyDescView.setText(R.string.empty_network_error);
            emptyImage.setImageResource(R.drawable.icon_network_error);
            progressBar.setVisibility(View.GONE);
            ToastUtil.showShort(getActivity(), R.string.network_unavailable);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override public void onResume() {
        super.onResume();
        // Retries the first load on each resume until some reply has succeeded.
        if (NetworkUtil.isNetworkAvailable() && !dataLoaded) loadData();
    }

    public void onEvent(EventEntity eventEntity) {
        // Only this exact key reloads. Events with any other key are ignored.
        if ("EVENT_KEY_REFESH_LIST".equals(eventEntity.key)) loadData();
    }

    /**
     * Always restarts from page 1 with 10 items, and clears the end-of-data state so paging can
     * resume after a refresh. While a load-more request runs, the page 1 request waits until that
     * reply arrives.
     */
    private void loadData() {
        if (loadingMore) {
            // Returning leaves refreshing false, so the pending load-more reply is still handled
            // as an append. The refresh runs afterwards from the reply handler.
            refreshPending = true;
            return;
        }
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Marks the coming reply as a refresh, so onSuccess replaces the list and resets pageIndex
        // to 1.
        refreshing = true;
        noMoreData = false;
        noMoreToastShown = false;
        ApiManager.getInstance().getMemberRecordApi().getBagCoupons(this, "2", 1, 10);
    }

    @Override protected void initViews() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list is at the bottom when the last visible row reaches the total. For
                // example, first=5 with visible=5 and total=10 gives 10 >= 10. An empty list never
                // counts as bottom.
                boolean bottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                // onScroll fires many times while at the bottom. The two flags let only one
                // request go out until its reply clears loadingMore.
                if (scrolled && bottom && !refreshing && !loadingMore) {
                    if (noMoreData) {
                        // The end-of-data toast shows once, until loadData clears both flags.
                        if (!noMoreToastShown) {
                            noMoreToastShown = true;
                            ToastUtil.showShort(getActivity(), "没有更多数据");
                        }
                    } else {
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // After page 1 has loaded, pageIndex is 1, so this asks for page 2 with 10
                        // items.
                        ApiManager.getInstance().getMemberRecordApi().getBagCoupons(TicketListFragment.this, "2", pageIndex + 1, 10);
                    }
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override public void onRefresh(PullToRefreshBase refreshView) {
                if (NetworkUtil.isNetworkAvailable()) loadData();
                else {
                    ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                    // With no network nothing is requested, so the header must be closed here. It
                    // is posted so that it runs after the current onRefresh call returns.
                    MainThreadPoster.post(new Runnable() {
                        @Override public void run() {listView.onRefreshComplete();}
                    });
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the clicked list's own adapter rather than the field,
                // so the position is resolved against whatever that list shows, header rows
                // included. The cast assumes every row is a CardTicketItem.
                CardTicketEntity.CardTicketItem item = (CardTicketEntity.CardTicketItem) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
                // Passing the item whole requires CardTicketItem to be Serializable or Parcelable
                // for this putExtra to apply.
                intent.putExtra("ticket", item);
                startActivity(intent);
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
        // Both flags are cleared because either kind of request may be the one that failed.
        refreshing = false;
        loadingMore = false;
        // The error state appears only when nothing is listed. A failed request with tickets
        // already shown keeps the old list and hides the empty view.
        if (tickets == null || tickets.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                emptyDescView.setText(R.string.empty_data);
                emptyImage.setImageResource(R.drawable.icon_load_error);
                // The retry button is made visible only when the network is up. Without network
                // only the message and icon change.
                retryView.setVisibility(View.VISIBLE);
            } else {
                emptyDescView.setText(R.string.empty_network_error);
                emptyImage.setImageResource(R.drawable.icon_network_error);
            }
        } else emptyView.setVisibility(View.GONE);
        // The deferred refresh starts only after loadingMore is cleared. Otherwise loadData would
        // see the flag and defer itself again.
        if (refreshPending) {
            refreshPending = false;
            loadData();
        }
    }

    @Override public void onSuccess(int id, String msg, Object body) {
        super.onSuccess(id, msg, body);
        dataLoaded = true;
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // From the first reply on, the user can pull from the top to refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (body != null) {
            CardTicketEntity entity = (CardTicketEntity) body;
            if (entity.isSuccess()) {
                List<CardTicketEntity.CardTicketItem> cardTickets = entity.items;
                if (cardTickets != null && cardTickets.size() > 0) {
                    // A short page marks the end. For example, 7 items on page 3 means page 4 is
                    // never requested.
                    if (cardTickets.size() < 10) noMoreData = true;
                    // A refresh replaces the list and resets to page 1. Load-more appends. An
                    // empty refresh empties the list.
                    if (refreshing) {
                        pageIndex = 1;
                        tickets = cardTickets;
                    } else if (loadingMore) {
                        pageIndex++;
                        tickets.addAll(cardTickets);
                    }
                    adapter.setItems(tickets);
                } else if (refreshing) {
                    pageIndex = 1;
                    noMoreData = true;
                    tickets = cardTickets;
                    adapter.setItems(tickets);
                } else if (loadingMore) noMoreData = true;
            }
        }
        // The empty state follows the list held in tickets, not this reply. An unsuccessful body
        // therefore leaves a shown list visible.
        if (tickets != null && tickets.size() > 0) emptyView.setVisibility(View.GONE);
        else {
            emptyView.setVisibility(View.VISIBLE);
            emptyDescView.setText(R.string.empty_data);
            emptyImage.setImageResource(R.drawable.icon_load_error);
        }
        // The flags are cleared only after the branches above have read them to choose between
        // replace and append.
        refreshing = false;
        loadingMore = false;
        if (refreshPending) {
            refreshPending = false;
            loadData();
        }
    }
}
