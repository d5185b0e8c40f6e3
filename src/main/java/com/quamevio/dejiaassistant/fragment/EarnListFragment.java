/*
 * Shows settlement entries for the saved account in a ListView inside a SimpleRefreshLayout, with
 * pull-up paging on and pull-down off. initData asks for page "1" with the fragment itself as
 * callback, so that reply lands in onSuccess below. Each pull-up raises page and asks again
 * through an inline callback that appends the new items. A failed pull-up lowers page back. Every
 * request sends the account id, "2", page and category.
 */
package com.quamevio.dejiaassistant.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.EarnSettlementAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.entity.Get7mallSettmentEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.view.refresh.BottomLoadView;
import com.quamevio.dejiaassistant.view.refresh.LoadMoreFooterView;
import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class EarnListFragment extends BaseFragment{
	private EarnSettlementAdapter adapter;
	/**
	 * Backing list shared with the adapter. Both the first load and every load-more append to it,
	 * and nothing here clears it.
	 */
	private List<Get7mallSettmentEntity.EarnSettmentData> earnItems;
	private ListView listView;
	private SimpleRefreshLayout refreshLayout;
	private final String category = "1";
	/**
	 * Page number kept as text because it is sent as a string. onLoadMore parses it, adds one and
	 * turns it back into text, so "1" becomes "2".
	 */
	private String page = "1";

	@Override
	protected View createView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.get_earn_layout, null);
		listView = view.findViewById(R.id.listView);
		refreshLayout = view.findViewById(R.id.refreshLayout);
		return view;
	}

	@Override
	protected void initData() {
		earnItems = new ArrayList<>();
		adapter = new EarnSettlementAdapter(getActivity(), earnItems);
		listView.setAdapter(adapter);

		refreshLayout.setPullUpEnable(true);
		refreshLayout.setPullDownEnable(false);
		refreshLayout.setFooterView(new LoadMoreFooterView(getActivity()));
		refreshLayout.setBottomView(new BottomLoadView(getActivity()));
		// Runs once, with page still "1". The reply arrives in this fragment's onSuccess, not in
		// the load-more callback.
		ApiManager.getInstance().getMemberApi()
				.getDailySettlement(this, AppSettings.getInstance().getUserInfo().getAccountId(), "2", page, category);
	}

	@Override
	protected void initViews() {
		refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				page = String.valueOf(Integer.valueOf(page) + 1);
				ApiManager.getInstance().getMemberApi().getDailySettlement(new RequestCallback() {
					@Override
					public void onSuccess(int msgId, String message, Object resultObj) {
						Get7mallSettmentEntity entity = (Get7mallSettmentEntity) resultObj;
						if (entity.isSuccess()) {
							List<Get7mallSettmentEntity.EarnSettmentData> settmentList = entity.items;
							if (settmentList != null) {
								earnItems.addAll(settmentList);
							}
							adapter.notifyDataSetChanged();
						}
						refreshLayout.b();
						refreshLayout.a(true);

					}

					@Override
					public void onFailure(int msgId, String message) {
						// Undoes the increment made before the request. If page "3" failed it goes
						// back to "2", so the next pull-up asks for "3" again.
						page = String.valueOf(Integer.valueOf(page) - 1);
						refreshLayout.b();
					}
				} ,AppSettings.getInstance().getUserInfo().getAccountId(), "2",page, category);
			}
		});
	}

	@Override
	public void onSuccess(int msgId, String message, Object resultObj) {
		super.onSuccess(msgId, message, resultObj);
		Get7mallSettmentEntity entity = (Get7mallSettmentEntity) resultObj;
		if (entity.isSuccess()) {
			List<Get7mallSettmentEntity.EarnSettmentData> settmentList = entity.items;
			// A null or empty reply leaves the list and the adapter as they were.
			if (settmentList != null && settmentList.size()>0){
				earnItems.addAll(settmentList);
				adapter = new EarnSettlementAdapter(getActivity(), earnItems);
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onFailure(int msgId, String message) {
		super.onFailure(msgId, message);
	}
}
