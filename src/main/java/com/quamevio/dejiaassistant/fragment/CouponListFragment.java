/*
 * Shows a paged list of coupons fetched with getBagCoupons in pages of 50, and offers a dialog
 * that submits a typed code through getBagCoupon. The fragment is itself the callback for list
 * requests, so onSuccess and onFailure work out which load a response belongs to from the
 * loadingFirstPage and loadingMore flags. Page 1 is requested from initData, from onResume until a
 * response has reached onSuccess, from pull-to-refresh, from retry and after a successful claim.
 * Scrolling to the bottom requests page + 1. A refresh asked for during a next-page load is queued
 * and sent when that response arrives, so the flags are not shared by two outstanding list
 * requests.
 */
package com.quamevio.dejiaassistant.fragment;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.TicketDiscountAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.CardTicketEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CouponListFragment extends BaseFragment {

    PullToRefreshListView listView;
    LinearLayout emptyView;
    ProgressBar progressBar;
    TextView tvEmptyDesc;
    TextView tvRetry;
    ImageView ivEmpty;
    TicketDiscountAdapter adapter;

    /**
     * Rows shown in the adapter. A page-1 response replaces them and a next-page response extends
     * them. The list is null until the first non-empty page arrives.
     */
    private List<CardTicketEntity.CardTicketItem> coupons;
    /**
     * Set when a page returns fewer than 50 items or a next-page response reports failure. It
     * stops further next-page requests until loadFirstPage clears it.
     */
    private boolean noMoreData;
    private boolean loadingFirstPage;
    private boolean loadingMore;
    /**
     * Becomes true on the first scroll state change and stays true. Bottom detection in onScroll
     * calls made before any scroll state change therefore cannot start a next-page load.
     */
    private boolean userScrolled;
    /**
     * Records that the bottom was reached with no more data; loadFirstPage clears it.
     */
    private boolean pendingLoadMore;
    // Set when loadFirstPage runs while a next-page request is in flight. Page 1 is then requested
    // once that response arrives, and that response is dropped.
    private boolean refreshQueued;

    Handler handler = null;
    /**
     * Number of the last page merged into coupons; the next-page request asks for page + 1.
     */
    int page;
    private Button getCouponsButton;
    /**
     * Blocks a second claim request while one is in flight; both claim callbacks clear it.
     */
    boolean submitting;
    /**
     * Becomes true once any list response reaches onSuccess, even one carrying no items, after
     * which onResume stops requesting page 1.
     */
    private boolean loaded;

    @Override
    protected View createView() {
        View contentView = inflater.inflate(R.layout.fragment_list2, null);
        listView = findView(contentView, R.id.pullToRefreshListView);
        emptyView = findView(contentView, R.id.empty_view);
        progressBar = findView(contentView, R.id.progressbar);
        tvEmptyDesc = findView(contentView, R.id.tv_empty_desc);
        tvRetry = findView(contentView, R.id.tv_retry);
        ivEmpty = findView(contentView, R.id.iv_empty);
        getCouponsButton = findView(contentView, R.id.tv_get_coupons);
        getCouponsButton.setVisibility(View.VISIBLE);
        getCouponsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.logDebug("xxx", "onclikc");
                showGetCouponsDialog();
            }
        });
        return contentView;
    }

    @Override
    protected void initData() {
        adapter = new TicketDiscountAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        handler = new Handler();
        // Pull-to-refresh stays off until the first list response arrives; onSuccess and onFailure
        // switch it to PULL_FROM_START.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (NetworkUtil.isNetworkAvailable()) {
            loadFirstPage();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            tvEmptyDesc.setText(R.string.empty_network_error);
            ivEmpty.setImageResource(R.drawable.icon_network_error);
            progressBar.setVisibility(View.GONE);
            ToastUtil.showShort(getActivity(), R.string.network_unavailable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A first load that was skipped for lack of network, or that failed, is tried again each
        // time the fragment resumes.
        if (NetworkUtil.isNetworkAvailable() && !loaded) {
            loadFirstPage();
        }
    }

    /**
     * Resets paging state and shows the progress bar before asking for page 1 with a page size of
     * 50.
     */
    private void loadFirstPage() {
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        loadingFirstPage = true;
        noMoreData = false;
        pendingLoadMore = false;
        // A next-page request is still outstanding, so page 1 is not sent now. sendQueuedRefresh
        // sends it when that response comes back, and the two responses are never read against the
        // same flags.
        if (loadingMore) {
            refreshQueued = true;
            return;
        }
        ApiManager.getInstance().getMemberRecordApi().getBagCoupons(this, "1", 1, 50);
    }

    /**
     * Both list callbacks call this first. When a refresh was queued it clears loadingMore, sends
     * page 1 and returns true, which tells the caller to ignore the response it was handed.
     */
    private boolean sendQueuedRefresh() {
        if (!refreshQueued) {
            return false;
        }
        refreshQueued = false;
        loadingMore = false;
        loadFirstPage();
        return true;
    }

    private void showGetCouponsDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);

        View view = inflater.inflate(R.layout.dialog_get_coupons, null);

        final AlertDialog dialog = new AlertDialog.Builder(activity, 2).create();
        dialog.setView(inflater.inflate(R.layout.dialog_get_coupons, null));
        dialog.show();
        // The window content is replaced by view after show, so the input and submit button are
        // looked up in view, the layout actually displayed.
        dialog.getWindow().setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        View side = view.findViewById(R.id.tv_submit);
        final EditText input = view.findViewById(R.id.et_input);
        side.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String cardPass = input.getText().toString().trim();
                // Empty or whitespace-only input does nothing, and so does a claim already in
                // progress.
                if (cardPass == null || cardPass.length() <= 0 || submitting)
                    return;
                submitting = true;
                showLoading(getString(R.string.waitting));
                ApiManager.getInstance().getMemberApi().getBagCoupon(new RequestCallback() {

                    @Override
                    public void onSuccess(int requestCode, String msg, Object data) {
                        submitting = false;
                        dismissLoading();
                        BaseEntity entity = (BaseEntity) data;
                        // On success an EventBus refresh event is posted, the dialog closes and
                        // the list reloads from page 1. On failure the server message is shown, or
                        // a fixed text when it is null.
                        if (entity.isSuccess()) {
                            ToastUtil.showShort(activity, "领取成功");
                            EventBus.getDefault().post(new EventEntity("EVENT_KEY_REFESH_LIST", ""));
                            dialog.dismiss();

                            loadFirstPage();
                        } else {
                            if (entity.msg != null)
                                ToastUtil.showShort(activity, entity.msg);
                            else
                                ToastUtil.showShort(activity, "领取失败");
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, String errorMsg) {
                        submitting = false;
                        dismissLoading();
                        ToastUtil.showShort(activity, "网络错误");
                    }
                }, "3", AppSettings.getInstance().getUserInfo().getUserId(), null, cardPass, null);
            }
        });
        dialog.show();
        Logger.logMessage("dialog.show();");

    }

    @Override
    protected void initViews() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                userScrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bottom is reached when the last visible row is the last item. For example,
                // firstVisibleItem 42 plus 8 visible rows reaches a total of 50. An empty list
                // never counts as the bottom.
                boolean arriveBottom = totalItemCount > 0 ? (firstVisibleItem + visibleItemCount >= totalItemCount) : false;
                if (userScrolled && arriveBottom) {
                    // onScroll fires repeatedly while the list sits at the bottom, so an
                    // outstanding load of either kind blocks another request.
                    if (loadingFirstPage || loadingMore) {
                        return;
                    }
                    if (noMoreData) {
                        if (!pendingLoadMore) {
                            pendingLoadMore = true;
                        }
                    } else {
                        loadingMore = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // loadingMore is set before the request so that onSuccess knows to append
                        // and increment page.
                        ApiManager.getInstance().getMemberRecordApi().getBagCoupons(CouponListFragment.this, "1", page + 1, 50);
                    }
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Without network the refresh indicator is closed through a posted runnable rather
                // than directly inside this callback.
                if (NetworkUtil.isNetworkAvailable()) {
                    loadFirstPage();
                } else {
                    ToastUtil.showShort(getActivity(), R.string.network_unavailable);
                    MainThreadPoster.post(new Runnable() {

                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }
        });
        tvRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadFirstPage();
                } else {
                    ToastUtil.showShort(activity, R.string.network_unavailable);
                }
            }
        });
    }

    @Override
    public void onFailure(int requestCode, String errorMsg) {
        super.onFailure(requestCode, errorMsg);
        // A queued refresh takes precedence, because this failure belongs to the abandoned
        // next-page request.
        if (sendQueuedRefresh()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // Any response ends loading and enables pulling from the top, whether it failed or not.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingFirstPage = false;
        loadingMore = false;

        // Rows already shown stay visible on failure. Only an empty list shows the error view,
        // with a retry link when the network is up and a network-error image otherwise.
        if (coupons != null && coupons.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                tvEmptyDesc.setText(R.string.empty_data);
                ivEmpty.setImageResource(R.drawable.icon_load_error);

                tvRetry.setVisibility(View.VISIBLE);
            } else {
                tvEmptyDesc.setText(R.string.empty_network_error);
                ivEmpty.setImageResource(R.drawable.icon_network_error);
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object data) {
        super.onSuccess(requestCode, msg, data);
        if (sendQueuedRefresh()) {
            return;
        }
        // A response counts as loaded even when it carries no items or reports failure.
        loaded = true;
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (data != null) {
            CardTicketEntity couponEntity = (CardTicketEntity) data;
            if (couponEntity.isSuccess()) {
                List<CardTicketEntity.CardTicketItem> items = couponEntity.items;
                if (items != null && items.size() > 0) {
                    // A short page is treated as the last one. A page of 50 items may have more
                    // after it; a page of 49 does not.
                    if (items.size() < 50) {
                        noMoreData = true;
                    }
                    // Page 1 replaces the list and resets page, while a next-page response appends
                    // and increments it. For example, after pages 1 and 2 of 50 items each, page
                    // is 2 and coupons holds 100 rows.
                    if (loadingFirstPage) {
                        page = 1;
                        coupons = items;
                    } else if (loadingMore) {
                        ++page;
                        coupons.addAll(items);
                    }
                    adapter.setItems(coupons);
                } else if (loadingFirstPage && coupons != null) {
                    coupons.clear();
                    adapter.setItems(coupons);
                }
            } else {
                // A failed next-page response stops further paging; a failed page-1 response keeps
                // the current rows.
                if (loadingMore) {
                    noMoreData = true;
                }
            }
        }
        // The empty view reflects the list after merging, whichever request answered.
        if (coupons != null && coupons.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            tvEmptyDesc.setText(R.string.empty_data);
            ivEmpty.setImageResource(R.drawable.icon_load_error);
        }
        // Both flags are cleared last because the branches above read them to tell which request
        // answered.
        loadingFirstPage = false;
        loadingMore = false;
    }

}
