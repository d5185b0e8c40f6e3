/*
 * Pages the shop's members into a pull-to-refresh list, 15 per request, starting at page 1.
 * Pulling from the top reloads page 1, and reaching the last row asks for the next page. Each
 * reply passes through onSuccess or onFailure, which clear the pending flags and pick an empty
 * view. loadMorePending stops a second next-page request while one is running. A refresh asked for
 * during that time is parked in refreshPending and runs once the reply arrives. A
 * registration-success event from EventBus also reloads page 1.
 */
package com.quamevio.dejiaassistant.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MemberDetailActivity;
import com.quamevio.dejiaassistant.adapter.MemberInfoAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.entity.MemberInfoEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 会员列表
 */
@SuppressLint("InflateParams")
public class MemberListFragment extends BaseFragment {
	private PullToRefreshListView pullListView; // 下拉刷新库的listview
	private MemberInfoAdapter adapter;
	private ArrayList<MemberInfoEntity.MemberInfoItem> members = new ArrayList<MemberInfoEntity.MemberInfoItem>();
	private ProgressBar progressBar;
	private String shopId;

	/* 分页 */
	private int pageIndex = 1;
	/**
	 * pageSize is used for page 1 and moreSize for later pages, both 15. pageIndex names the page
	 * requested next: loadFirstPage sets it to 1 and each successful reply raises it by one.
	 */
	private int pageSize = 15;
	private int moreSize = 15;
	private boolean noMoreData; // 没有跟多的数据
	private boolean loadMorePending; // 待加载的标志
	private boolean refreshPending;
	/**
	 * Set by the first successful member reply. From then on refreshEmptyView picks emptyViewAlt
	 * instead of emptyView.
	 */
	boolean loaded;
	private View emptyView;
	private View emptyViewAlt;

	@Override
	protected View createView() {
		View memberView = inflater.inflate(R.layout.fragment_member, null);
		pullListView = findView(memberView, R.id.listView);
		progressBar = findView(memberView, R.id.progressbar);
		emptyView = findView(memberView, R.id.empty_view);
		emptyViewAlt = findView(memberView, R.id.empty_view2);
		return memberView;
	}

	@Override
	protected void initData() {
		// Registered here and unregistered in onDestroy, so onEvent only receives events between
		// those two calls.
		EventBus.getDefault().register(this);
		shopId = AppSettings.getInstance().getUserInfo().getAccountId();

		if (NetworkUtil.isAvailable()) {
			progressBar.setVisibility(View.VISIBLE);
			ApiManager.getInstance().getMemberApi()
					.listMembers(this, shopId, pageIndex, pageSize);
		} else {
			ToastUtil.showShort(getActivity(), R.string.network_unavailable);
			refreshEmptyView();
		}
	}

	@Override
	protected void initViews() {

		adapter = new MemberInfoAdapter(activity, members);
		pullListView.setAdapter(adapter);
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(activity, MemberDetailActivity.class);
				// List positions run one ahead of members, so the row at position 1 opens
				// members.get(0).
				intent.putExtra("no", members.get(position - 1).no);
				intent.putExtra("MEM_TYPE", "0");
				startActivity(intent);
			}
		});
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						loadFirstPage();
					}
				});
		pullListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// At the end of the data no request is sent. The flag is only set, and it
						// stays set until loadFirstPage resets it.
						if (noMoreData) {
							if (!loadMorePending) {
								loadMorePending = true;
							}
						} else if (!loadMorePending) {
							// Set before the request so that further last-row callbacks do nothing
							// while it runs.
							loadMorePending = true;
							progressBar.setVisibility(View.VISIBLE);
							ApiManager.getInstance().getMemberApi()
									.listMembers(MemberListFragment.this, shopId, pageIndex, moreSize);
						}
					}
				});

	}

	private void loadFirstPage() {
		// While a next page is under way, page 1 is asked for once its reply arrives.
		if (loadMorePending && !noMoreData) {
			refreshPending = true;
			return;
		}
		if (NetworkUtil.isAvailable()) {
			// Resetting all three makes the next reply replace the list, since onSuccess clears
			// members when pageIndex is 1.
			pageIndex = 1;
			noMoreData = false;
			loadMorePending = false;
			ApiManager.getInstance().getMemberApi()
					.listMembers(MemberListFragment.this, shopId, pageIndex, pageSize);
		} else {
			ToastUtil.showShort(getActivity(), R.string.network_unavailable);
			refreshEmptyView();
			pullListView.onRefreshComplete();
		}
	}

	@Override
	public void onSuccess(int msgId, String message, Object resultObj) {
		super.onSuccess(msgId, message, resultObj);
		progressBar.setVisibility(View.GONE);
		switch (msgId) {
		case 25: {// 获取会员信息
			MemberInfoEntity entity = (MemberInfoEntity) resultObj;
			// Page 1 replaces the list, so a refresh does not duplicate rows. Later pages append.
			if (pageIndex == 1) {
				members.clear();
				members.addAll(entity.items);
				adapter.notifyDataSetChanged();
			} else {
				members.addAll(entity.items);
				adapter.notifyDataSetChanged();
			}
			// Raised only after the check above, so that check still sees the page that was
			// requested.
			pageIndex++;
			loadMorePending = false;

			if (entity.items.size() < moreSize) {
				noMoreData = true;
			}
			pullListView.onRefreshComplete();
		}
			loaded = true;
			refreshEmptyView();
			break;
		default:
			break;
		}
		// Runs last, so a deferred refresh starts only after this reply has raised pageIndex and
		// cleared loadMorePending. For example, a pull during the page 3 load leaves pageIndex at
		// 4, then loadFirstPage sets it back to 1.
		loadPendingRefresh();
	}
	
	@Override
	public void onFailure(int msgId, String message) {
		super.onFailure(msgId, message);
		progressBar.setVisibility(View.GONE);
		// pageIndex was not raised, so the next last-row event retries the same page.
		loadMorePending = false;
		pullListView.onRefreshComplete();
		refreshEmptyView();
		loadPendingRefresh();
	}

	private void loadPendingRefresh() {
		if (refreshPending) {
			refreshPending = false;
			loadFirstPage();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(EventEntity eventEntity) {
		if ("EVENT_KEY_REG_SUCCESS".equals(eventEntity.key)) {
			loadFirstPage();
		}
	}

	/**
	 * Acts only when members is empty. A non-empty list keeps whichever empty view was set last.
	 */
	public void refreshEmptyView() {
		if (members.size() == 0) {
			if (loaded) {
				pullListView.setEmptyView(emptyViewAlt);
			} else {
				pullListView.setEmptyView(emptyView);
			}
		}
	}
}
