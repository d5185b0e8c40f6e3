/*
 * Lists the logged-in user's order messages in pages of 8. It reloads page one on every resume and
 * on pull-to-refresh, and appends older items when the user scrolls to the end. refreshing and
 * loadingMore mark requests in flight. A first-page load asked for during a next-page load is kept
 * in refreshPending and run from loadPendingRefresh once that load's reply or failure arrives.
 * Replies are told apart by task id: 101 replaces the list while a refresh is under way, 102
 * appends. Every reply and failure ends in updateEmptyState.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.OrderMessageAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.HomepageApi;
import com.quamevio.dejiaassistant.entity.OrderInfoEntity;
import com.quamevio.dejiaassistant.myorder.OrderDetailsActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.xrefresh.XRefreshLayout;
import com.welvelix.im.db.MsgCountDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单消息列表
 */
public class OrderMessageActivity extends ToolBarActivity {

	HomepageApi orderService = ApiManager.getInstance().getHomepageApi();

	/**
	 * Set on the first scroll-state change and never cleared, so next pages load only after the
	 * user has scrolled once, not from the initial layout pass.
	 */
	private boolean userScrolled;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean refreshPending;
	/**
	 * Set when a next page brings fewer than 8 items or no list; cleared by each first-page load.
	 */
	private boolean noMoreData;
	/**
	 * Limits the no-more-data toast to once per first-page load.
	 */
	private boolean noMoreToastShown;
	private ListView messageListView;
	private OrderMessageAdapter messageAdapter;
	private ArrayList<OrderInfoEntity.OrderInfo> messages = new ArrayList<OrderInfoEntity.OrderInfo>();
	private XRefreshLayout refreshLayout;

	private ProgressBar progressBar;
	private TextView emptyTextView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_message);
		messageListView = findView(R.id.listview);
		refreshLayout = findView(R.id.xrefresh_layout);
		progressBar = findView(R.id.progressbar);
		emptyTextView = findView(R.id.tv_empty_desc);

		toolBarView.setTitleTexts("返回", "订单消息", null);
		bindBackClick();
		// Opening this screen resets the unread count stored under the key "ddxx" to 0.
		MsgCountDao.saveUnreadCount("ddxx", 0, null);
	}

	@Override
	protected void initData() {
		refreshLayout.setOpType(1);
		messageAdapter = new OrderMessageAdapter(this, messages);
		messageListView.setAdapter(messageAdapter);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderInfoEntity.OrderInfo item = (OrderInfoEntity.OrderInfo) messageAdapter.getItem(position);
				final int order_type = item.order_type;
				// order_type 0 opens service process details keyed by service_no; any other value
				// opens order details with the type passed as a string.
				if (order_type != 0) {
					startActivity(new Intent(OrderMessageActivity.this,
							OrderDetailsActivity.class).putExtra("order_no",
							item.serial_no).putExtra("order_type",
							String.valueOf(order_type)));
				} else {
					startActivity(new Intent(OrderMessageActivity.this,
							ServiceProcessDetailsActivity.class).putExtra(
							"service_no", item.serial_no));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page one each time the screen returns to the foreground, so the list reflects
		// changes made elsewhere.
		loadFirstPage();
	}

	@Override
	protected void bindEvent() {
		refreshLayout.setOnRefreshListener(new XRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(XRefreshLayout refreshLayout) {
				loadFirstPage();
			}

			@Override
			public void onLoadMore(XRefreshLayout refreshLayout) {
			}

		});

		messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				userScrolled = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last row is visible, e.g. first 12 plus 8 visible reaches 20
				// total; an empty list never counts.
				boolean scrolledToLast = totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount >= totalItemCount);

				if (userScrolled && scrolledToLast && !refreshing
						&& !loadingMore) {
					if (noMoreData) {
						if (!noMoreToastShown) {
							noMoreToastShown = true;
							ToastUtil
									.showShort(OrderMessageActivity.this, "没有更多数据了");
						}
					} else {
						loadNextPage();
					}
				}
			}
		});
	}

	private void loadFirstPage() {
		// While a next page is under way, page 1 is asked for once its reply arrives.
		if (loadingMore) {
			refreshPending = true;
			return;
		}
		if (NetworkUtil.isNetworkAvailable()) {
			emptyTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			refreshing = true;
			// Resets the end-of-list state so paging can start over after a refresh.
			noMoreData = false;
			noMoreToastShown = false;
			refreshLayout.setOpType(1);

			// Page size 8 matches the size check in the next-page handler.
			orderService.getOrderInfo(this, AppSettings.getInstance().getUserInfo()
					.getUserId(), null, null, 8);
		} else {
			try {
				// Any exception from stopRefresh is swallowed, so the offline path still reaches
				// updateEmptyState.
				refreshLayout.stopRefresh(5);
			} catch (Exception e) {
			}
			refreshLayout.setOpType(2);
			updateEmptyState(true);
		}
	}

	private void loadNextPage() {
		if (NetworkUtil.isNetworkAvailable()) {
			progressBar.setVisibility(View.VISIBLE);
			loadingMore = true;
			refreshLayout.setOpType(1);

			// Uses the last item's msg_id as the cursor, order "desc", size 8; messages must not
			// be empty, and onScroll only calls this when the list reports items.
			orderService.loadMoreOrderInfo(this, AppSettings.getInstance().getUserInfo()
					.getUserId(), messages.get(messages.size() - 1).msg_id, "desc",
					8);
		} else {
			try {
				refreshLayout.stopRefresh(5);
			} catch (Exception e) {
			}
			refreshLayout.setOpType(2);
			updateEmptyState(true);
		}
	}

	@Override
	public void onSuccess(int taskId, String message, Object data) {
		super.onSuccess(taskId, message, data);
		progressBar.setVisibility(View.GONE);
		switch (taskId) {
		case 101: {
			OrderInfoEntity entity = (OrderInfoEntity) data;
			// A first-page reply is applied only while refreshing is set, so it replaces rather
			// than appends; with the flag already cleared, its items are dropped.
			if (refreshing) {
				messages.clear();
				if (entity.items != null) {
					messages.addAll(entity.items);
				}
				messageAdapter.notifyDataSetChanged();
			}
			refreshing = false;
			refreshLayout.stopRefresh(5);
			refreshLayout.setOpType(2);
		}
			break;
		case 102: {
			OrderInfoEntity entity = (OrderInfoEntity) data;
			List<OrderInfoEntity.OrderInfo> items = entity.items;
			if (items != null) {
				// A short page, e.g. 5 of 8, marks the end, so later scrolls show the toast
				// instead of requesting again; a full page of 8 leaves paging open.
				if (items.size() < 8) {
					noMoreData = true;
				}
				if (items.size() > 0) {
					messages.addAll(entity.items);
					messageAdapter.notifyDataSetChanged();
				}
			} else if (loadingMore) {
				noMoreData = true;
			}
			loadingMore = false;
			refreshLayout.setOpType(2);
		}
			break;
		}

		updateEmptyState(false);
		// Runs a first-page load deferred during a next-page load, now that loadingMore is
		// cleared.
		loadPendingRefresh();
	}

	@Override
	public void onFailure(int taskId, String message) {
		super.onFailure(taskId, message);
		progressBar.setVisibility(View.GONE);

		// Both in-flight flags are cleared on any failure, whichever request it belongs to.
		if (refreshing) {
			refreshLayout.stopRefresh(5);
		}
		refreshing = false;
		loadingMore = false;
		refreshLayout.setOpType(2);
		updateEmptyState(true);
		loadPendingRefresh();
	}

	private void loadPendingRefresh() {
		if (refreshPending && !loadingMore) {
			refreshPending = false;
			loadFirstPage();
		}
	}

	/**
	 * With items on screen an error only toasts and the list stays; with none, the empty text
	 * reads network error or no data.
	 */
	private void updateEmptyState(boolean showErrorToast) {
		progressBar.setVisibility(View.GONE);
		if (messages.size() > 0) {
			emptyTextView.setVisibility(View.GONE);
			if (showErrorToast) {
				ToastUtil.showShort(this, R.string.network_unavailable);
			}
		} else {
			emptyTextView.setVisibility(View.VISIBLE);
			if (showErrorToast) {
				emptyTextView.setText("网络错误");
			} else {
				emptyTextView.setText("暂无数据");
			}
		}
	}

}
