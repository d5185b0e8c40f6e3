/*
 * Shows the list of combined product sets, loaded ten per page through a pull-to-refresh list,
 * with toolbar icons for the cart and for search. initData and the refresh callbacks call
 * loadCombineds, and its response (request code 14) is handled in onSuccess, which appends items
 * and advances page. Each onResume also requests the cart count (code 91), whose answer sets the
 * count badge. The search icon opens ProductSearchActivity with category "4", which puts that
 * screen in its combined-set mode.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.CombinedsAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.CombinedsEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductsActivity extends ToolBarActivity implements View.OnClickListener {

	private PullToRefreshListView refreshListView;

	private TextView cartCountView;
	private ListView listView;
	private CombinedsAdapter combinedAdapter;
	private ImageView progressImage;

	private List<CombinedsEntity.CombinedsItem> combinedItems = new ArrayList<CombinedsEntity.CombinedsItem>();
	private int page = 1;

	/**
	 * Reset to false whenever page 1 is requested, and set to true when a response has no items.
	 */
	boolean noMoreData = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_products);
		initTitleBar();

		refreshListView = $(R.id.listView);
		// The adapter and click listener go on the inner ListView taken from the refresh wrapper.
		listView = refreshListView.getRefreshableView();

		progressImage = $(R.id.imageProgress);
	}

	private void initTitleBar() {
		toolBarView.setTexts("返回", "精选套装", "");

		// 设置购物车图标为可点击状态,设置点击事件
		ImageView carImageView = toolBarView.getIvTitleRight();
		carImageView.setVisibility(View.VISIBLE);
		carImageView.setImageResource(R.drawable.home_gouwuche);
		carImageView.setOnClickListener(this);

		ImageView searchImageView = toolBarView.getIvTitleRight2();
		searchImageView.setVisibility(View.VISIBLE);
		searchImageView.setImageResource(R.drawable.icon_gouwu_shousuo);
		searchImageView.setOnClickListener(this);

		cartCountView = toolBarView.getTvTitleRightTip();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requested on every resume, so the badge is refreshed each time this screen returns to
		// the foreground.
		ApiManager.getInstance().getMallApi().requestCarCount(this);
	}

	@Override
	protected void initData() {
		combinedAdapter = new CombinedsAdapter(this, combinedItems);
		listView.setAdapter(combinedAdapter);

		page = 1;
		loadCombineds();
	}

	private void loadCombineds() {
		// A fresh first-page load clears the no-more-data flag before asking for the page.
		if (page == 1) {
			noMoreData = false;
		}

		ApiManager.getInstance().getMallApi().requestCombinedList(this, String.valueOf(page), "10");
	}

	@Override
	protected void bindEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions are one ahead of item indexes, so position 1 opens item 0.
				CombinedsEntity.CombinedsItem combinedsItem = combinedItems.get(position - 1);

				Intent intent = new Intent(ProductsActivity.this, ProductsDetailActivity.class);
				intent.putExtra("combined_no", combinedsItem.combined_no);
				intent.putExtra("store_count", combinedsItem.store_count);
				startActivity(intent);
			}
		});

		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadCombineds();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCombineds();
			}
		});
	}

	@Override
	public void onSuccess(int requestCode, final String methodName, Object returnObj) {
		try {
			super.onSuccess(requestCode, methodName, returnObj);
			switch (requestCode) {
				case 14:
					refreshListView.onRefreshComplete();
					NetworkUtil.hideProgress(progressImage);
					CombinedsEntity combinedsEntity = (CombinedsEntity) returnObj;
					if (combinedsEntity.isSuccess()) {
						List<CombinedsEntity.CombinedsItem> combinedsItems = combinedsEntity.items;
						// An empty or missing page leaves the list and page unchanged, so a later
						// pull-up asks for the same page again.
						if (combinedsItems == null || combinedsItems.isEmpty()) {
							if (!noMoreData) {
								noMoreData = true;
							}
						} else {
							// Only a response that arrives while page is still 1 replaces the
							// list. After it, page becomes 2, and each further non-empty page is
							// appended and moves page up by one.
							if (page == 1) {
								this.combinedItems.clear();
							}
							page++;
							this.combinedItems.addAll(combinedsItems);
							this.combinedAdapter.notifyDataSetChanged();
						}
					}
					break;

				case 91:
					MapEntity mapEntity = (MapEntity) returnObj;
					if (mapEntity.isSuccess()) {
						// The count is read from the "count" key of the first map. The text is set
						// before the zero check, so a non-numeric value still shows while
						// Integer.valueOf throws; the exception is caught below and visibility
						// stays unchanged.
						Map<String, String> map = mapEntity.items.get(0);
						String count = map.get("count");
						cartCountView.setText(count);

						if (Integer.valueOf(count) == 0) {
							cartCountView.setVisibility(View.GONE);
						} else {
							cartCountView.setVisibility(View.VISIBLE);
						}
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int requestCode, String methodName) {
		super.onFailure(requestCode, methodName);
		// Only the combined-list request ends the refresh and hides progress here; a failed cart
		// count leaves the badge as it was.
		switch (requestCode) {
			case 14:
				refreshListView.onRefreshComplete();
				NetworkUtil.hideProgress(progressImage);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivTitleRight:
				startActivity(new Intent(this, CarActivity.class));
				break;

			case R.id.ivTitleRight2:
				// Category "4" makes the search screen search combined sets.
				Intent intent = new Intent(ProductsActivity.this, ProductSearchActivity.class);
				intent.putExtra("goods_category", "4");
				startActivity(intent);
				break;
		}
	}
}
