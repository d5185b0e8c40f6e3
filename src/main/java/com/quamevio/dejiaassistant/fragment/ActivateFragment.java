/*
 * Lists the current user's members that are not yet activated, twenty per page, in a
 * pull-to-refresh list. Page 1 is fetched on pull-down and on resume, and the next page when the
 * user scrolls to the bottom. Requests go through the member API with the fragment as callback,
 * and onSuccess or onFailure settle the shared flags refreshing, loadingMore and noMoreData and
 * the page counter. A page 1 request made while a next-page request is in flight is held in
 * refreshQueued and sent from whichever callback arrives next. A long press or delete tap asks for
 * confirmation, deletes the member through a separate callback, drops the row and reloads page 1.
 */
package com.quamevio.dejiaassistant.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MemberDetailActivity;
import com.quamevio.dejiaassistant.adapter.MemberActivateAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.MemberActivateEntity;
import com.quamevio.dejiaassistant.entity.MemberActivateEntity.MemberActivateItem;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives row clicks, long presses and delete taps from MemberActivateAdapter through the
 * listener registered in initData.
 */
public class ActivateFragment extends BaseFragment implements MemberActivateAdapter.MemberActivateListener {

    private PullToRefreshListView listView;
    private ProgressBar progressBar;
    private TextView emptyDesc;
    /**
     * Passed to the adapter at construction; a refresh normally clears and refills it, but an
     * empty refresh swaps in a different list, which is then handed over through adapter.setItems.
     */
    private List<MemberActivateItem> items;
    private MemberActivateAdapter adapter;
    /**
     * loadIfReady sends nothing until initData has set this.
     */
    private boolean ready;//准备加载
    private boolean refreshing;//正在刷新中
    private boolean loadingMore;//正在加载更多

    /**
     * Last page merged into items; paging asks for page + 1, and onSuccess advances this only when
     * that page had rows, e.g. page 2 asks for 3 and becomes 3 after a non-empty reply.
     */
    private int page = 1;
    /**
     * Set when the user reaches the bottom after the last page; requestPage clears it.
     */
    private boolean pendingLoadMore;
    // Set when requestPage runs while a next-page request is in flight. Page 1 is then requested
    // once that response arrives, and that response is dropped.
    private boolean refreshQueued;
    /**
     * Set when a reply has fewer than 20 rows or a next page comes back empty; the scroll listener
     * then stops asking for pages until requestPage clears it.
     */
    private boolean noMoreData;

    @Override
    protected View createView() {
        View view = inflater.inflate(R.layout.activate_fragment, null);
        listView = findView(view, R.id.listView);
        progressBar = findView(view, R.id.progressbar);
        emptyDesc = findView(view, R.id.tv_empty_desc);
        return view;
    }

    @Override
    protected void initData() {
        ready = true;
        items = new ArrayList<>();
        adapter = new MemberActivateAdapter(activity, items);
        listView.setAdapter(adapter);
        // Only pull-down is enabled; further pages come from the scroll listener, and the pull-up
        // callback is empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setDividerHeight(1);
        adapter.setListener(this);
        // Offline, no request is made; the empty view shows the network error state and the
        // refresh indicator is closed.
        if (NetworkUtil.isNetworkAvailable()) {
            loadIfReady();
        } else {
            updateEmptyView(true);
            listView.onRefreshComplete();
        }
    }

    private void loadIfReady() {
        if (ready) {
            requestPage();
        }
    }

    /**
     * Sends page 1 with refreshing set. onSuccess then replaces items with the response
     * and resets page to 1.
     */
    private void requestPage() {
        progressBar.setVisibility(View.VISIBLE);
        emptyDesc.setVisibility(View.GONE);
        // These flags are set before the in-flight check, so a queued refresh still resets
        // noMoreData and marks the list as refreshing, which also stops the scroll listener from
        // asking for another page.
        refreshing = true;
        pendingLoadMore = false;
        noMoreData = false;
        // A next-page reply is pending, so page 1 waits in refreshQueued until that reply arrives.
        if (loadingMore) {
            refreshQueued = true;
            return;
        }
        // Page size 20 is the same number onSuccess compares against to detect the last page.
        ApiManager.getInstance().getMemberApi().listUnActiveMembers(this, AppSettings.getInstance().getUserInfo().getUserNo(),
                1, 20);
    }

    /**
     * Called first in both callbacks: when a refresh was queued it clears loadingMore so
     * requestPage will send, sends page 1, and returns true so the caller drops the reply it was
     * handling.
     */
    private boolean sendQueuedRefresh() {
        if (!refreshQueued) {
            return false;
        }
        refreshQueued = false;
        loadingMore = false;
        requestPage();
        return true;
    }

    @Override
    protected void initViews() {
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // Returning false leaves the long press unconsumed here; deletion is reached
                // through the adapter's onItemLongClick2.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter indexes here, so position 1 opens
                // adapter item 0.
                MemberActivateItem item = adapter.getActivateItem(position - 1);
                startActivity(new Intent(activity, MemberDetailActivity.class)
                        .putExtra("no", item.no).putExtra("MEM_TYPE", "2"));
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadIfReady();
                } else {
                    ToastUtil.showShort(activity, R.string.empty_network_error);
                    // The refresh indicator is closed in a posted runnable rather than inside this
                    // callback.
                    MainThreadPoster.post(new Runnable() {

                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public boolean scrolled = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // onScroll also fires without user input, such as when the list is laid out; this
                // flag holds back paging until the first scroll state change.
                scrolled = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // True when the last row is visible, e.g. first 15 + 6 visible >= 21 total; an
                // empty list never counts.
                boolean isLastItem = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount ? true
                        : false;
                // No page is requested while a refresh or another page is pending, so at most one
                // next-page request is in flight.
                if (scrolled && isLastItem && !refreshing && !loadingMore) {
                    if (noMoreData) {
                        if (!pendingLoadMore) {
                            pendingLoadMore = true;
                        }
                    } else {
                        loadNextPage();
                        Logger.logDebug("ActivateFragment", "isLastItem=>" + isLastItem + "loadData()");
                    }

                }
            }
        });
    }

    /**
     * Concatenates the non-empty strings with no separator, e.g. ["A1", "", "B2"] gives "A1B2"; an
     * empty list or all-empty entries give "".
     */
    private String joinValues(List<String> list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            if (!TextUtils.isEmpty(s)) {
                sb.append(s);
            }
        }
        if (StringUtil.isEmpty(sb.toString())) {
            return "";
        }
        return sb.substring(0, sb.length());
    }

    /**
     * Asks for page + 1 while page itself only advances in onSuccess; offline it just updates the
     * empty view or toasts and leaves loadingMore false.
     */
    private void loadNextPage() {
        if (NetworkUtil.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            loadingMore = true;
            ApiManager.getInstance().getMemberApi().listUnActiveMembers(this, AppSettings.getInstance().getUserInfo().getUserNo(),
                    page + 1, 20);
        } else {
            updateEmptyView(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1, without the ready or network checks used elsewhere.
        requestPage();
    }

    @Override
    public void onSuccess(int reqCode, String requestId, Object data) {
        super.onSuccess(reqCode, requestId, data);
        // A queued refresh wins: this reply is discarded and page 1 is requested instead.
        if (sendQueuedRefresh()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        // Only request code 202 is parsed; any other code still hides the progress and clears both
        // flags below.
        switch (reqCode) {
            case 202:
                if (data != null) {
                    Logger.logMessage("会员未激活result：" + requestId);
                    final MemberActivateEntity entity = (MemberActivateEntity) data;
                    if (entity.isSuccess()) {
                        List<MemberActivateItem> newItems = entity.items;
                        if (null != newItems && newItems.size() > 0) {
                            // A short page marks the end, e.g. 13 rows of 20.
                            if (newItems.size() < 20) {
                                noMoreData = true;
                            }
                            // refreshing is tested first, so a page 1 reply replaces items even if
                            // loadingMore is also set.
                            if (refreshing) {
                                page = 1;
                                items.clear();
                                items.addAll(newItems);
                            } else if (loadingMore) {
                                page++;
                                items.addAll(newItems);
                            }
                        } else {
                            if (refreshing) {
                                page = 1;
                                items = newItems != null ? newItems : new ArrayList<MemberActivateItem>();
                            } else if (loadingMore) {
                                noMoreData = true;
                            }
                        }
                    } else {
                        ToastUtil.showShort(activity, entity.msg);
                    }
                }
                // Also runs after an unsuccessful result or null data, showing the no-member state
                // when items is empty.
                updateEmptyView(false);
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
        adapter.setItems(items);
        // The flags are cleared last, so the scroll listener can ask again only after the list has
        // been updated.
        refreshing = false;
        loadingMore = false;
    }

    @Override
    public void onFailure(int requestCode, String errorMsg) {
        super.onFailure(requestCode, errorMsg);
        if (sendQueuedRefresh()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        listView.onRefreshComplete();
        refreshing = false;
        loadingMore = false;
        // Every failure is shown as a network error: a toast when rows exist, the error text and
        // icon otherwise.
        updateEmptyView(true);
    }

    /**
     * With rows present the empty text stays hidden and errors only toast; with no rows the text
     * and its top icon switch between the network error and no-member states.
     */
    private void updateEmptyView(boolean networkError) {
        progressBar.setVisibility(View.GONE);
        if (items.size() > 0) {
            emptyDesc.setVisibility(View.GONE);
            if (networkError) {
                ToastUtil.showShort(activity, R.string.network_unavailable);
            }
        } else {
            emptyDesc.setVisibility(View.VISIBLE);
            if (networkError) {
                emptyDesc.setText(R.string.Network_error);
                emptyDesc.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_load_error, 0, 0);
            } else {
                emptyDesc.setText(getString(R.string.member_no_desc));
                emptyDesc.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_kong_weijihuo, 0, 0);
            }
        }
    }

    @Override
    public void onItemClick2(int itemPosition) {
        MemberActivateItem item = adapter.getActivateItem(itemPosition);
        startActivity(new Intent(activity, MemberDetailActivity.class).putExtra("no", item.no).putExtra("MEM_TYPE", "2"));
    }

    @Override
    public void onItemLongClick2(int itemPosition) {
        confirmDelete(itemPosition);
    }

    /**
     * Dialog result -1 is handled as confirmation; any other result does nothing.
     */
    private void confirmDelete(final int itemPosition) {
        final MemberActivateItem item = adapter.getActivateItem(itemPosition);
        DialogFactory.getInstance().showMessage(activity, "删除会员", "是否确认删除未激活会员？", new DialogCallback() {

            @Override
            public void onResult(int type) {
                switch (type) {
                    case -1:// 删除
                        List<String> list_id = new ArrayList<String>();
                        list_id.add(item.no);
                        MemberDeleteCallback memberDeleteCallback = new MemberDeleteCallback(list_id);
                        // With a single member number the joined value is that number itself.
                        String orderNo = joinValues(list_id);
                        if (list_id.size() > 0) {
                            ApiManager.getInstance().getMemberApi().deleteUnActiveMember(memberDeleteCallback, orderNo);
                            Logger.logDebug(ActivateFragment.class.getSimpleName(), "长按删除：" + itemPosition + ",items.no=>" + item.no
                                    + "\norderNo:" + orderNo + "\nlist_id.toString():" + list_id.toString());

                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDeleteClick(int itemPosition) {
        confirmDelete(itemPosition);
    }

    /**
     * Keeps the member numbers sent for deletion so a successful reply removes just those rows.
     */
    class MemberDeleteCallback implements RequestCallback {

        private List<String> memberNos;

        public MemberDeleteCallback(List<String> memberNos) {
            this.memberNos = memberNos;
        }

        @Override
        public void onFailure(int requestCode, String errorMsg) {
            progressBar.setVisibility(View.GONE);
            ToastUtil.showLong(getActivity(), R.string.network_error);
        }

        @Override
        public void onSuccess(int requestCode, String requestId, Object data) {
            if (data != null) {
                MapEntity entity = (MapEntity) data;
                if (entity.isSuccess()) {
                    // Walks backward so removing a row does not shift the indexes still to be
                    // visited.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        MemberActivateItem item = items.get(i);
                        for (String no : memberNos) {
                            if (no.equals(item.no)) {
                                items.remove(item);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    ToastUtil.showShort(getActivity(), "删除成功");
                    // After a successful delete, page 1 is reloaded.
                    loadIfReady();
                } else {
                    ToastUtil.showShort(getActivity(), entity.msg);
                }
            }
        }

    }

}
