/*
 * Searches products as the user types and shows paged results in a pull-to-refresh list. The
 * "goods_category" extra picks one of two modes: combined sets when it is "4", plain goods
 * otherwise. Each non-empty keyword change, pull-down or pull-up goes through searchProducts,
 * which records the page it asks for. onSuccess then either replaces the list for page 1 or
 * appends to it and advances page. The text watcher, the refresh callbacks and the response
 * handler share the page, requestedPage and clearPending fields, and the mode decides which
 * adapter and item list are live.
 */
package com.quamevio.dejiaassistant.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.CombinedsAdapter;
import com.quamevio.dejiaassistant.adapter.GoodsListAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.CombinedsEntity;
import com.quamevio.dejiaassistant.entity.GoodsEntity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshBase;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SimpleTextWatcher;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchActivity extends BaseActivity implements Handler.Callback , View.OnClickListener , AdapterView.OnItemClickListener {
	private View cancelButton;
	private EditTextWithDel searchEdit;
	private PullToRefreshListView refreshListView;

	private String category;
	private String keyword;

	private boolean combinedMode;//组合模式，category=4的时候进入

	private GoodsListAdapter goodsAdapter;
	private CombinedsAdapter combinedAdapter;
	private LinearLayout emptyLayout;
	private ImageView progressImage;

	/**
	 * Page size is sent as a string with every search request.
	 */
	private final String pageSize = "10";
	private List<GoodsEntity.GoodsItem> goodsItems = new ArrayList<GoodsEntity.GoodsItem>();
	private List<CombinedsEntity.CombinedsItem> combinedItems = new ArrayList<CombinedsEntity.CombinedsItem>();
	/**
	 * Next page to request: set to 1 for a fresh search, to 2 after a non-empty first page, then
	 * raised by one for each non-empty later page.
	 */
	private int page = 1;
	/**
	 * Page sent with the latest request, read when its response arrives.
	 */
	private int requestedPage = 1;

	/**
	 * Messages go to this activity's handleMessage, which is used only to end the refresh
	 * animation when no request is sent.
	 */
	private Handler handler = new Handler(ProductSearchActivity.this);

	/**
	 * 是否需要在查询返回之后清掉列表。有可能在指定搜索关键字之前，先清掉输入框，因而需要在查询返回之后再次清除
	 */
	private boolean clearPending = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_product_search);

		cancelButton = $(R.id.bt_cancel);
		searchEdit = $(R.id.et_search);

		refreshListView = $(R.id.pullToRefreshListView);
		progressImage = $(R.id.imageProgress);
		emptyLayout = findViewById(R.id.ll_empty);
	}

	@Override
	protected void initData() {
		// Combined mode is fixed here from the extra, and only the adapter for that mode is
		// created, so the other adapter field stays null.
		category = getIntent().getStringExtra("goods_category");

		combinedMode = "4".equals(category);
		if (combinedMode) {
			combinedAdapter = new CombinedsAdapter(this, combinedItems);
			refreshListView.setAdapter(combinedAdapter);
		} else {
			goodsAdapter = new GoodsListAdapter(this, this.goodsItems);
			refreshListView.setAdapter(goodsAdapter);
		}
	}

	@Override
	protected void bindEvent() {
		cancelButton.setOnClickListener(this);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1 so the response replaces the list rather than
				// appending to it.
				page = 1;
				searchProducts();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up reuses the current page, which onSuccess has already moved past the last
				// loaded page.
				searchProducts();
			}
		});
		searchEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChange(CharSequence s, int start, int before, int count) {
				keyword = s.toString();

				// A non-empty keyword starts a new search from page 1 and cancels any pending
				// clear. An empty one clears the list now and sets clearPending, so a response
				// still in flight is wiped again when it arrives.
				if (s.length() > 0) {
					page = 1;
					clearPending = false;
					searchProducts();
				} else {
					clearPending = true;
					clearResults();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_cancel:
				this.finish();
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onSuccess(int requestCode, final String methodName, Object returnObj) {
		try {
			super.onSuccess(requestCode, methodName, returnObj);

			// Progress, refresh state and visibility are reset before the request code is checked,
			// so the empty layout only comes back when a first page returns no items.
			NetworkUtil.hideProgress(progressImage);
			refreshListView.onRefreshComplete();
			emptyLayout.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
			switch (requestCode) {
				// Code 80 carries a goods result; code 90 below carries a combined-set result with
				// the same page handling.
				case 80:
					GoodsEntity goodsEntity = (GoodsEntity) returnObj;
					if (goodsEntity.isSuccess()) {
						List<GoodsEntity.GoodsItem> goodsItems = goodsEntity.items;
						// requestedPage, not page, decides between replacing and appending,
						// because a pull-down may reset page while a later page is still in
						// flight. For example, a first page with 10 items sets page to 2; a
						// pull-up then sends page 2, and its non-empty response appends and makes
						// page 3. An empty later page leaves page unchanged, so the next pull-up
						// asks for the same page again.
						if (requestedPage == 1) {
							this.goodsItems.clear();
							if (goodsItems != null && goodsItems.size() > 0) {
								page = 2;
								this.goodsItems.addAll(goodsItems);
								goodsAdapter.notifyDataSetChanged();
							} else {
								emptyLayout.setVisibility(View.VISIBLE);
								refreshListView.setVisibility(View.GONE);
							}
						} else if (goodsItems != null && goodsItems.size() > 0) {
							page++;
							this.goodsItems.addAll(goodsItems);
							goodsAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showShort(this, "" + goodsEntity.msg);
					}
					// Applies a clear requested while this response was in flight. clearPending
					// stays set until a non-empty keyword is typed, so every response arriving
					// meanwhile is cleared too.
					if (clearPending) {
						clearResults();
					}
					break;

				case 90:
					CombinedsEntity combinedsEntity = (CombinedsEntity) returnObj;
					if (combinedsEntity.isSuccess()) {
						List<CombinedsEntity.CombinedsItem> combinedsItems = combinedsEntity.items;
						if (requestedPage == 1) {
							this.combinedItems.clear();
							if (combinedsItems != null && !combinedsItems.isEmpty()) {
								page = 2;
								this.combinedItems.addAll(combinedsItems);
								combinedAdapter.notifyDataSetChanged();
							} else {
								emptyLayout.setVisibility(View.VISIBLE);
								refreshListView.setVisibility(View.GONE);
							}
						} else if (combinedsItems != null && !combinedsItems.isEmpty()) {
							page++;
							this.combinedItems.addAll(combinedsItems);
							combinedAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtil.showShort(this, "" + combinedsEntity.msg);
					}
					if (clearPending) {
						clearResults();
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

		// On failure the list contents and page stay unchanged; only the progress image and
		// refresh state are reset.
		NetworkUtil.hideProgress(progressImage);
		refreshListView.onRefreshComplete();
	}

	private void clearResults() {
		if (combinedMode) {
			this.combinedItems.clear();
			combinedAdapter.notifyDataSetChanged();
		} else {
			this.goodsItems.clear();
			goodsAdapter.notifyDataSetChanged();
		}
	}

	private void searchProducts() {
		// Without a keyword no request is sent. The goods list is emptied if it is the active one,
		// and the refresh is ended through the handler message instead of a response.
		if (!TextUtils.isEmpty(keyword)) {
			NetworkUtil.showProgress(progressImage);
			// Records which page this request is for, so onSuccess can tell a first page from a
			// later one.
			requestedPage = page;
			if (combinedMode) {//查询组合商品
				ApiManager.getInstance().getMallApi().searchCombineds(this, keyword, String.valueOf(page), pageSize);
			} else {
				ApiManager.getInstance().getMallApi().searchGoods(this, keyword, category, String.valueOf(page), pageSize);
			}

		} else {
			Logger.logDebug("xxxx", "下拉刷新没有数据");
			if (goodsAdapter != null) {
				this.goodsItems.clear();
				goodsAdapter.notifyDataSetChanged();
			}
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent;
		if (combinedMode) {
			// List positions are one ahead of item indexes, so position 1 opens item 0.
			CombinedsEntity.CombinedsItem combinedsItem = combinedItems.get(position - 1);

			intent = new Intent(this, ProductsDetailActivity.class);
			intent.putExtra("combined_no", combinedsItem.combined_no);
		} else {
			GoodsEntity.GoodsItem goodsItem = goodsItems.get(position - 1);

			intent = new Intent(this, ProductDetailActivity.class);
			intent.putExtra("goods_code", goodsItem.goods_code);
			intent.putExtra("goods_category", goodsItem.goods_category);
		}
		startActivity(intent);
	}

	@Override
	public boolean handleMessage(Message message) {
		refreshListView.onRefreshComplete();
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
}
