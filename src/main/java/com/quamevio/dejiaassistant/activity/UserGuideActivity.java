/*
 * Lists guide items for category "3" in a pull-to-load list that grows upward. The first fetch
 * replaces newsItems, the list that backs the adapter, and scrolls to the bottom. Each later pull
 * asks for items older than the one at index 0 and inserts them at the top, keeping the viewed
 * rows in place using the measured header height. Every success or failure path ends by posting
 * message 1, which stops the pull indicator and hides the progress bar. showEmptyState decides
 * between the list, an empty-data text and a network-error text.
 */
package com.quamevio.dejiaassistant.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.NewsGuideAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity.NewsActivitiesItem;
import com.quamevio.dejiaassistant.pulltorefresh.PullToLoadingListView;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends ToolBarActivity implements Handler.Callback, View.OnClickListener {

	private PullToLoadingListView listView;
	private ProgressBar progressBar;
	private TextView emptyView;
	private NewsGuideAdapter adapter;
	private List<NewsActivitiesItem> newsItems;
	/**
	 * Built with this activity as its callback, so handleMessage runs on the main thread for every
	 * posted message.
	 */
	private Handler handler = new Handler(this);
	/**
	 * Page size sent with both the initial fetch and each load-more request.
	 */
	private int pageSize = 10;
	private View headView;
	/**
	 * Stays 0 until the header view has been measured after the first pull; used as the pixel
	 * offset when restoring scroll position after a prepend.
	 */
	private int headHeight;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_guide);
		listView = $(R.id.lv_news);
		progressBar = $(R.id.progressbar);
		emptyView = $(R.id.tv_empty_desc);
		initTitle();
	}

	private void initTitle() {
		toolBarView.setTitles("返回", getResources().getString(R.string.user_guide), null);
		bindBackClick();
	}

	@Override
	protected void initData() {
		newsItems = new ArrayList<NewsActivitiesItem>();
		adapter = new NewsGuideAdapter(this, newsItems);
		listView.setAdapter(adapter);
		// When offline, the empty state shows a network error, and message 1 clears any refresh
		// indicator.
		if (NetworkUtil.isAvailable()) {
			refreshData2();
			Logger.logDebug("xx", "初始化数据了 "); 
		} else {
			showEmptyState(true);
			handler.sendEmptyMessage(1);
		}
	}

	private void refreshData2() {
		progressBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);

		// Category "3" is passed as a string; onSuccess treats reply code 1 as a full replacement
		// of the list.
		ApiManager.getInstance().getHomepageApi()
				.getNewsActivities(this, 3 + "", null, null, pageSize);
	}

	private void loadMore() {
		if (NetworkUtil.isAvailable()) {
			ApiManager.getInstance()
					.getHomepageApi()
					.loadMoreNewsActivities(this, 3 + "", newsItems.get(0).msg_id, "desc", pageSize);
			Logger.logDebug("xx", "onRefresh：加载更多 ");
		} else {
			showEmptyState(true);
			handler.sendEmptyMessage(1);
		}

	}

	@Override
	protected void bindEvent() {
		// At bind time the adapter is still empty, so this selects position 0. Scrolling to the
		// end happens again after data arrives.
		listView.getRefreshableView().setSelection(adapter
				.getCount());
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// An empty list gets a full fetch; otherwise a pull pages in older items.
				if (newsItems == null || newsItems.size() <= 0) {
					refreshData2();
				} else {
					loadMore();
				}
				// Measurement is asynchronous: headHeight is filled on the next layout pass, so it
				// is requested once on the first pull.
				if (headHeight == 0) {
					measureHeadView();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onSuccess(int httpcode, String message, Object result) {
		super.onSuccess(httpcode, message, result);
		Logger.logDebug("xx", "result:" + message + "\ndata:" + result);
		progressBar.setVisibility(View.GONE);
		// Code 1 replaces the list and code 2 prepends to it. Any other code only hides the
		// progress bar and updates the empty state; it posts no message 1.
		switch (httpcode) {
		case 1:
			NewsActivitiesEntity activitiesEntity = (NewsActivitiesEntity) result;
			if (activitiesEntity.isSuccess()) {
				newsItems.clear();
				newsItems.addAll(activitiesEntity.items);
				Logger.logDebug("xx", "result3:" + newsItems.size());
				adapter.notifyDataSetChanged();
				// Jumps to the last row so the newest items, kept at the bottom, are in view.
				listView.getRefreshableView()
						.setSelection(adapter.getCount());
			} else {
				ToastUtil.showShort(this, activitiesEntity.msg);
			}
			handler.sendEmptyMessage(1);
			break;
		case 2:
			NewsActivitiesEntity activitiesEntity2 = (NewsActivitiesEntity) result;
			if (activitiesEntity2.isSuccess()) {
				List<NewsActivitiesItem> items = activitiesEntity2.items;
				if (items != null && items.size() > 0) {
					newsItems.addAll(0, items);
					Logger.logDebug("xx", "加载更多=>" + newsItems.size());
					adapter.notifyDataSetChanged();
					listView.getHeadView().setVisibility(View.GONE);
					// Example: after 10 older items are prepended, this selects position 11 at
					// headHeight pixels from the top, so the row the user was reading stays put
					// instead of jumping to the new first item.
					listView.getRefreshableView()
							.setSelectionFromTop(items.size() + 1, headHeight);
				}
				handler.sendEmptyMessage(1);
			} else {
				ToastUtil.showShort(this, activitiesEntity2.msg);
				handler.sendEmptyMessage(1);
			}
            break;
		}
		// Runs after every success; if the list is still empty this shows the no-data text.
		showEmptyState(false);
	}

	@Override
	public void onFailure(int msgId, String message) {
		super.onFailure(msgId, message);
		progressBar.setVisibility(View.GONE);
		// Failure always ends the pull indicator. Existing items stay, and showEmptyState only
		// toasts if there are any.
		handler.sendEmptyMessage(1);
		showEmptyState(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			refreshData2();
			Logger.logDebug("xx", "onResume:refreshData()");
			break;
		case 1:
			listView.onRefreshComplete();
			progressBar.setVisibility(View.GONE);
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well; new Handler(this) does
		// not override it, so nothing more happens.
		return false;
	}

	public void measureHeadView() {
		headView = listView.getHeadView();
		ViewTreeObserver vto2 = headView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so headHeight is captured once, from the first
				// layout after the call.
				headView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				headHeight = headView.getHeight();
			}

		});
	}
	
    /**
     * With items present the list stays visible and a network error becomes a toast. With no items
     * the empty view shows "网络错误" for a network error or "暂无数据" otherwise.
     */
    private void showEmptyState(boolean networkError) {
        progressBar.setVisibility(View.GONE);
        if (newsItems.size() > 0) {
            emptyView.setVisibility(View.GONE);
            if (networkError) {
                ToastUtil.showShort(this, R.string.network_unavailable);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (networkError) {
                emptyView.setText("网络错误");
            } else {
                emptyView.setText("暂无数据");
            }
        }
    }

}
