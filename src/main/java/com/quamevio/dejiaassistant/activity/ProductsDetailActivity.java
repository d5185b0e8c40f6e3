/*
 * Loads one combo set by its number and shows it: price and PV with struck-through originals,
 * stock, an optional gift list, a paged picture header and a column of detail pictures. A progress
 * dialog covers the detail request and is dismissed on its success or its failure. The cart badge
 * is refreshed on each resume while logged in and after each successful add. The add and buy
 * buttons share one check of login, loaded data, quantity and stock before either adding to the
 * cart or opening the order screen.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.GiftDetailAdapter;
import com.quamevio.dejiaassistant.adapter.ImagePagerAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.bean.GiftDetailInfo;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.CombinedEntity;
import com.quamevio.dejiaassistant.entity.CombinedEntity.CombinedItem;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.LoopViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 套装详情: the combo set named by the "combined_no" extra (/mall/combined, 15). It is added to the
 * cart as goods category "4" (18), or bought at once through SubmitOrderActivity's combo path
 * (combinedItemNo, count).
 */
public class ProductsDetailActivity extends ToolBarActivity implements OnClickListener {

	private LoopViewPager picViewPager;
	private LinearLayout picContainer, giftContainer;
	private TextView titleView, priceView, originalPriceView, pvView, activityPvView,
			positionView, storeView, cartCountView;
	private EditText countEdit;
	private ImageView cartIcon, giftArrow;
	private RecyclerView giftRecycler;
	private View giftView;
	private Dialog loadingDialog;
	private String combinedNo;
	/**
	 * Null until the detail reply succeeds; the add and buy buttons do nothing while it is null.
	 */
	private CombinedItem combined;
	/**
	 * Whether the gift list is open; tapping the gift row flips it.
	 */
	private boolean giftExpanded;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_products_detail);
		toolBarView.setTitles("返回", "套装详情", "");
		bindBackClick();
		cartIcon = toolBarView.getIvTitleRight();
		cartIcon.setVisibility(View.VISIBLE);
		cartIcon.setImageResource(R.drawable.home_gouwuche);
		cartCountView = toolBarView.getTvTitleRightTip();
		picViewPager = $(R.id.viewPager);
		positionView = $(R.id.tv_position);
		titleView = $(R.id.tv_title);
		priceView = $(R.id.tv_price);
		originalPriceView = $(R.id.tv_price_0);
		activityPvView = $(R.id.tv_activity_pv);
		pvView = $(R.id.tv_pv);
		storeView = $(R.id.tv_count);
		giftView = $(R.id.view_gift);
		giftArrow = $(R.id.iv_gift_jiantou);
		giftContainer = $(R.id.ll_gift);
		giftRecycler = $(R.id.rv);
		picContainer = $(R.id.ll_container);
		countEdit = $(R.id.et_count);
	}

	@Override
	protected void initData() {
		combinedNo = getIntent().getStringExtra("combined_no");
		// The dialog is dismissed in onSuccess and in onFailure for request 15.
		loadingDialog = DialogFactory.getInstance().showProgress(this, "请稍候");
		ApiManager.getInstance().getMallApi().requestCombinedDetail(this, combinedNo);
	}

	@Override
	protected void bindEvent() {
		cartIcon.setOnClickListener(this);
		giftView.setOnClickListener(this);
		findViewById(R.id.tv_add_car).setOnClickListener(this);
		findViewById(R.id.tv_buy_now).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the badge also reflects changes made in the cart.
		if (AppSettings.getInstance().isLoginState()) {
			ApiManager.getInstance().getMallApi().requestCarCount(this);
		}
	}

	@Override
	public void onSuccess(int caseCode, String msg, Object data) {
		// Any exception from the handlers below is caught and printed, which also stops the rest
		// of that handler.
		try {
			super.onSuccess(caseCode, msg, data);
			switch (caseCode) {
			case 15: {
				loadingDialog.dismiss();
				CombinedEntity entity = (CombinedEntity) data;
				// Only the first item is shown; an empty or failed reply shows the server message
				// instead.
				if (entity.isSuccess() && entity.items != null && entity.items.size() > 0) {
					combined = entity.items.get(0);
					showCombined();
				} else {
					ToastUtil.showShort(this, entity.msg);
				}
			}
				break;
			case 18: {
				MapEntity entity = (MapEntity) data;
				if (entity.isSuccess()) {
					ToastUtil.showShort(this, "添加成功，宝贝在购物车了哟~");
					ApiManager.getInstance().getMallApi().requestCarCount(this);
				} else {
					ToastUtil.showShort(this, entity.msg);
				}
			}
				break;
			// 购物车数量
			case 91: {
				MapEntity entity = (MapEntity) data;
				if (entity.isSuccess()) {
					Map<String, String> mapItem = entity.items.get(0);
					String count = mapItem.get("count");
					cartCountView.setText(count);
					// The text is set first; "0" then hides the badge, and a value that is not a
					// number throws after the text has changed, leaving visibility as it was.
					cartCountView.setVisibility(Integer.valueOf(count) == 0 ? View.GONE : View.VISIBLE);
				}
			}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int caseCode, String error_msg) {
		super.onFailure(caseCode, error_msg);
		if (caseCode == 15) {
			loadingDialog.dismiss();
		}
	}

	private void showCombined() {
		titleView.setText(combined.combined_name);
		// As for single goods: the original price / PV is shown struck through only when present
		// and not zero.
		priceView.setText(combined.combined_price_label + "￥" + combined.combined_price);
		// For example "0.00" parses to 0 and hides the original price, while "88" shows it struck
		// through; a value that is not a number throws, and the catch in onSuccess stops the rest
		// of the display.
		if (StringUtil.isEmpty(combined.combined_original_price)
				|| Double.parseDouble(combined.combined_original_price) == 0) {
			originalPriceView.setVisibility(View.GONE);
		} else {
			originalPriceView.setVisibility(View.VISIBLE);
			originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			originalPriceView.setText(combined.combined_original_label + "￥" + combined.combined_original_price);
		}
		activityPvView.setText(combined.combined_pv_label + " " + combined.combined_pv);
		if (StringUtil.isEmpty(combined.combined_original_pv)
				|| Double.parseDouble(combined.combined_original_pv) == 0) {
			pvView.setVisibility(View.GONE);
		} else {
			pvView.setVisibility(View.VISIBLE);
			pvView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			pvView.setText(combined.combined_original_label_2 + " " + combined.combined_original_pv);
		}
		storeView.setText("库存:" + combined.store_count);
		// Gifts appear only when is_gift is "Y"; the gifts are copied into a new list, so a null
		// list gives an empty adapter.
		if ("Y".equals(combined.is_gift)) {
			giftView.setVisibility(View.VISIBLE);
			ArrayList<GiftDetailInfo> gifts = new ArrayList<GiftDetailInfo>();
			if (combined.gifts != null) {
				gifts.addAll(combined.gifts);
			}
			giftRecycler.setLayoutManager(new LinearLayoutManager(this));
			giftRecycler.setAdapter(new GiftDetailAdapter(this, R.layout.ac_product_gift_item, gifts));
		} else {
			giftView.setVisibility(View.GONE);
		}
		final List<String> pics = combined.combined_pic;
		if (pics != null && pics.size() > 0) {
			// The counter is 1-based, e.g. the third of 5 pictures reads 3/5.
			positionView.setText("1/" + pics.size());
			picViewPager.setAdapter(new ImagePagerAdapter(this, pics));
			picViewPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					positionView.setText((picViewPager.getCurrentItem() + 1) + "/" + pics.size());
				}

				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
		// Cleared first so a repeated detail reply does not stack a second set of pictures.
		picContainer.removeAllViews();
		if (combined.combined_comment != null) {
			for (String url : combined.combined_comment) {
				// Each picture fills the width and keeps its aspect ratio through adjustViewBounds
				// with a wrap_content height.
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setAdjustViewBounds(true);
				picContainer.addView(imageView);
				ImageLoader.getInstance().displayImage(url, imageView, MyApplication.getInstance().getLoadImageOptions());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the cart when logged in, otherwise the login type choice.
		case R.id.ivTitleRight:
			startActivity(new Intent(this, AppSettings.getInstance().isLoginState()
					? CarActivity.class : LoginTypeSelectActivity.class));
			break;
		case R.id.view_gift:
			giftExpanded = !giftExpanded;
			giftArrow.setSelected(giftExpanded);
			giftContainer.setVisibility(giftExpanded ? View.VISIBLE : View.GONE);
			break;
		case R.id.tv_add_car:
		case R.id.tv_buy_now:
			// Login is checked before the data, so a logged-out user is sent to login even before
			// the details arrive.
			if (!AppSettings.getInstance().isLoginState()) {
				startActivity(new Intent(this, LoginTypeSelectActivity.class));
				return;
			}
			if (combined == null) {
				return;
			}
			String quantity = countEdit.getText().toString().trim();
			// Unparsable text counts as 0, for the quantity as for the stock.
			int count = 0, stock = 0;
			try {
				count = Integer.valueOf(quantity);
			} catch (NumberFormatException e) {
			}
			try {
				stock = Integer.valueOf(combined.store_count);
			} catch (NumberFormatException e) {
			}
			// Quantity is checked before stock: an empty field gives 0 and "请选择购买数量", while 3
			// against a stock of 2 gives "库存不足".
			if (count <= 0) {
				ToastUtil.showShort(this, "请选择购买数量");
				return;
			}
			if (stock < count) {
				ToastUtil.showShort(this, "库存不足");
				return;
			}
			// The trimmed text, not the parsed number, is sent on, so "03" goes out as entered.
			if (v.getId() == R.id.tv_add_car) {
				// A combo has no variants, so no goods_coderms is sent (as SubmitOrderActivity
				// does for the combo purchase).
				ApiManager.getInstance().getMallApi().addToCar(this,
						AppSettings.getInstance().getUserInfo().getUserId(), "4", combinedNo, null, quantity);
			} else {
				startActivity(new Intent(this, SubmitOrderActivity.class)
						.putExtra("combinedItemNo", combinedNo).putExtra("count", quantity));
			}
			break;
		default:
			break;
		}
	}
}
