/*
 * Lists the orders related to a refund, using the order_no and use_type extras, in an expandable
 * list. Loading starts on resume, on pull-to-refresh and on retry, each only while the network is
 * available. loadData hides the empty view, shows progress, sets isRefreshing and requests the
 * related orders. onSuccess replaces the rows only while isRefreshing, then updates the adapter
 * and the empty view. onFailure keeps earlier rows and picks either a load-error state with retry
 * or a network-error state. The toolbar's right button returns RESULT_OK.
 */
package com.quamevio.dejiaassistant.myorder;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.adapter.RefundInstructionsAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.entity.RefundInstructionsOrderEntity;
import com.quamevio.dejiaassistant.thread.MainThreadPoster;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.ToolBarView;
import com.quamevio.dejiaassistant.xrefresh.XRefreshLayout;

import java.util.List;

/**
 * 退款说明
 */
public class RefundInstructionsActivity extends ToolBarActivity {

	ProgressBar progressBar;
	ExpandableListView expandableListView;
	RefundInstructionsAdapter adapter;

	LinearLayout emptyView;
	TextView emptyDescText;
	TextView retryText;
	ImageView emptyImage;

	List<RefundInstructionsOrderEntity.RefundInstructionsInfo> refundItems;

	XRefreshLayout refreshLayout;

	/**
	 * True from loadData until the next callback; it decides whether a reply replaces refundItems
	 * and whether the refresh indicator is finished.
	 */
	private boolean isRefreshing;
	private String orderNo;
	String useType;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_refund_instructions);
		initToolbar();

		orderNo = getIntent().getStringExtra("order_no");
		useType = getIntent().getStringExtra("use_type");

		expandableListView = $(R.id.exListView);
		emptyView = $(R.id.empty_view);
		progressBar = $(R.id.progressbar);
		refreshLayout = $(R.id.xrefresh_layout);
		emptyDescText = $(R.id.tv_empty_desc);
		retryText = $(R.id.tv_retry);
		emptyImage = $(R.id.iv_empty);

		TextView tvTip = $(R.id.tv_tip);
		// use_type "1" and "2" each pick a tip; any other value leaves the tip as the layout set
		// it.
		if ("1".equals(useType)) {
			tvTip
					.setText("如需申请退款则需全部用于激活的订单及升级的订单一起退款。");
		} else if ("2".equals(useType)) {
			tvTip
					.setText("如需申请退款则需退掉订单内所有相关商品。");
		}
	}

	@Override
	protected void initData() {
		adapter = new RefundInstructionsAdapter(expandableListView);
		expandableListView.setAdapter(adapter);

		refreshLayout.setOpType(1);

		// Offline at start, the network-error empty state shows at once; onResume also skips
		// loading while offline.
		if (!NetworkUtil.isNetworkAvailable()) {
			emptyView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			emptyDescText.setText(R.string.empty_network_error);
			emptyImage.setImageResource(R.drawable.icon_network_error);
			ToastUtil.showShort(RefundInstructionsActivity.this,
					R.string.network_unavailable);
		}
	}

	@Override
	protected void bindEvent() {
		refreshLayout.setOnRefreshListener(new XRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(XRefreshLayout layout) {
				if (NetworkUtil.isNetworkAvailable()) {
					loadData();
				} else {
					ToastUtil.showShort(RefundInstructionsActivity.this,
							R.string.network_unavailable);
					// The pull indicator is ended on the main thread, since no request was sent to
					// end it.
					MainThreadPoster.post(new Runnable() {
						@Override
						public void run() {
							refreshLayout.finishRefresh(5);
						}
					});
				}
			}

			@Override
			public void onLoadMore(XRefreshLayout layout) {
			}
		});

		retryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable()) {
					loadData();
				} else {
					ToastUtil.showShort(RefundInstructionsActivity.this,
							R.string.network_unavailable);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (NetworkUtil.isNetworkAvailable()) {
			loadData();
		}
	}

	private void loadData() {
		emptyView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		isRefreshing = true;
		ApiManager.getInstance().getMemberApi().getRelatedOrders(this, orderNo, useType);
	}

	private void initToolbar() {
		toolBarView.setHeaderText("返回", "退款说明", "确定");
		bindBackClick();
		toolBarView.setOnClickRight(new ToolBarView.OnHeaderItemClickListener() {
			@Override
			public void onHeaderItemClick(View v) {
				// Tells the caller the user confirmed, then closes the screen.
				RefundInstructionsActivity.this.setResult(RESULT_OK);
				RefundInstructionsActivity.this.finish();
			}
		});
	}

	@Override
	public void onSuccess(int requestCode, String result, Object data) {
		super.onSuccess(requestCode, result, data);
		progressBar.setVisibility(View.GONE);
		// The reply is read from the data object, which is cast to the entity; the result string
		// is not used here.
		if (data != null) {
			RefundInstructionsOrderEntity entity = (RefundInstructionsOrderEntity) data;
			if (entity.isSuccess()) {
				List<RefundInstructionsOrderEntity.RefundInstructionsInfo> items = entity.items;
				// Rows are replaced only in reply to loadData; an unsuccessful reply or a null
				// data object keeps the previous rows.
				if (isRefreshing) {
					refundItems = items;
				}
			}
		}
		refreshLayout.setOpType(2);
		// A null or empty list shows the empty-data state; any row hides it.
		if (refundItems != null && refundItems.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			emptyDescText.setText(R.string.empty_data);
			emptyImage.setImageResource(R.drawable.icon_load_error);
		}

		// The adapter gets the current rows even when they are null.
		adapter.setRefundInstructions(refundItems);

		if (isRefreshing) {
			refreshLayout.finishRefresh(5);
		}
		isRefreshing = false;
	}

	@Override
	public void onFailure(int requestCode, String error) {
		super.onFailure(requestCode, error);
		progressBar.setVisibility(View.GONE);
		if (isRefreshing) {
			refreshLayout.finishRefresh(5);
		}
		isRefreshing = false;
		// A failure with rows already shown keeps them; with no rows, retry is shown only while
		// the network is up, and otherwise the network-error state shows.
		if (refundItems != null && refundItems.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			if (NetworkUtil.isNetworkAvailable()) {
				emptyDescText.setText(R.string.empty_data);
				emptyImage.setImageResource(R.drawable.icon_load_error);
				retryText.setVisibility(View.VISIBLE);
			} else {
				emptyDescText.setText(R.string.empty_network_error);
				emptyImage.setImageResource(R.drawable.icon_network_error);
			}
		}
	}
}
