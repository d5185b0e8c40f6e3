/*
 * Shows one product's detail screen and lets a logged-in user add a chosen variant to the cart,
 * share the product or contact support. initData and onNewIntent read the goods code and category
 * from the intent, then requestGoodsData fires the detail and share requests; results come back
 * through onSuccess and onFailure, keyed by case code. A successful detail response stores the
 * first GoodItem in goods, which showGoodsInfo, the add-to-cart dialog, sharing and support all
 * read. The add-cart dialog is built lazily once and reused. Its submit starts an animation whose
 * end posts a delayed Handler message, and handleMessage dismisses the dialog.
 */
package com.quamevio.dejiaassistant.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler.Callback;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.adapter.GiftDetailAdapter;
import com.quamevio.dejiaassistant.adapter.ImagePagerAdapter;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.bean.GiftDetailInfo;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.GoodEntity;
import com.quamevio.dejiaassistant.entity.GoodEntity.GoodItem;
import com.quamevio.dejiaassistant.entity.GoodEntity.GoodSubItem;
import com.quamevio.dejiaassistant.entity.GoodEntity.KeyValue;
import com.quamevio.dejiaassistant.entity.HxMsgEntity;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.ShareEntity;
import com.quamevio.dejiaassistant.flowlayout.FlowLayout;
import com.quamevio.dejiaassistant.flowlayout.TagAdapter;
import com.quamevio.dejiaassistant.flowlayout.TagFlowLayout;
import com.quamevio.dejiaassistant.flowlayout.TagView;
import com.quamevio.dejiaassistant.myspan.SpanBuilder;
import com.quamevio.dejiaassistant.myspan.StyledTextSpan;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.ShareHelper;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.view.LoopViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

@SuppressLint("InflateParams")
public class ProductDetailActivity extends ToolBarActivity implements
		Callback, OnClickListener {

	private RecyclerView giftRecycler;
	private LoopViewPager picViewPager;
	private LinearLayout picContainer;
	private TextView titleView, priceView, originalPriceView, pvView,
			positionView, activityPvView, cartCountView;
	private ImageView cartIcon;
	/**
	 * Built with this activity as its Callback, so messages sent here land in handleMessage on the
	 * main thread.
	 */
	private Handler handler = new Handler(this);
	private View addCartView, shareView, kefuView;
	View giftView;
	private String goodsCode, goodsCategory, shareUrl;
	/**
	 * First item of the latest successful detail response; stays null until then, and every action
	 * that needs product data checks it first.
	 */
	private GoodItem goods;
	/**
	 * Created on the first add-cart click and reused afterwards, so attribute choices and quantity
	 * survive a dismiss; onNewIntent drops it so the next product gets a fresh dialog.
	 */
	private Dialog addCartDialog;
	/**
	 * Kept across calls so a new add-cart animation can cancel one still running instead of
	 * stacking a second set.
	 */
	private AnimatorSet animatorSet;
	/**
	 * Variant matching every chosen attribute, set by the tag listeners in the dialog; null means
	 * the selection is incomplete or matches nothing, and submit refuses in that case.
	 */
	private GoodSubItem selectedSubItem;
	private DisplayImageOptions imageOptions;
	private Dialog loadingDialog;
	private LinearLayout giftContainer;
	/**
	 * Survives product reloads; showGoodsInfo reapplies it to the arrow so the arrow stays in step
	 * with the gift list's visibility.
	 */
	private boolean giftExpanded;
	private ImageView giftArrow;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_product_detail);
		toolBarView.setTitles("返回", "商品详情", "");
		cartIcon = toolBarView.getIvTitleRight();
		cartIcon.setVisibility(View.VISIBLE);
		cartIcon.setImageResource(R.drawable.home_gouwuche);
		cartIcon.setOnClickListener(this);
		titleView = $(R.id.tv_title);
		priceView = $(R.id.tv_price);
		originalPriceView = $(R.id.tv_price_0);
		pvView = $(R.id.tv_pv);
		addCartView = $(R.id.tv_add_car);
		shareView = $(R.id.rl_share);
		kefuView = $(R.id.rl_kefu);
		picViewPager = $(R.id.viewPager);
		picContainer = $(R.id.ll_container);
		positionView = $(R.id.tv_position);
		giftView = $(R.id.view_gift);
		activityPvView = $(R.id.tv_activity_pv);
		cartCountView = toolBarView.getTvTitleRightTip();
		giftView = $(R.id.view_gift);
		activityPvView = $(R.id.tv_activity_pv);
		giftArrow = $(R.id.iv_gift_jiantou);
		giftContainer = $(R.id.ll_gift);
		giftRecycler = $(R.id.rv);
		CommonUtils.updateVisibility(kefuView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart badge is refreshed on every resume so a count changed on another screen shows
		// here; guests skip the request.
		if (AppSettings.getInstance().isLoginState()) {
			ApiManager.getInstance().getMallApi().requestCarCount(this);
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Drops the old product's dialog before loading the new one; otherwise the next add-cart
		// click would reopen a dialog built from the previous goods.
		if (addCartDialog != null) {
			addCartDialog.dismiss();
			addCartDialog = null;
		}
		goodsCode = intent.getStringExtra("goods_code");
		goodsCategory = intent.getStringExtra("goods_category");
		requestGoodsData();
	}

	@Override
	protected void initData() {
		Intent data = getIntent();
		goodsCode = data.getStringExtra("goods_code");
		goodsCategory = data.getStringExtra("goods_category");
		// Cached in memory and on disk, and stretched exactly to the target view, for both the
		// description images and the dialog thumbnails.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		requestGoodsData();
	}

	private void requestGoodsData() {
		// Each call replaces loadingDialog; only the detail response, success or failure,
		// dismisses it, so the share request never closes the spinner.
		loadingDialog = DialogFactory.getInstance().showProgress(this, "请稍候");
		ApiManager.getInstance().getMallApi()
				.requestGoodDetail(this, goodsCode, goodsCategory);
		ApiManager.getInstance().getMallApi().requestShareGoods(this, goodsCode, goodsCategory);
	}

	@Override
	protected void bindEvent() {
		addCartView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		kefuView.setOnClickListener(this);
		giftView.setOnClickListener(this);
	}

	@Override
	public void onSuccess(int caseCode, String msg, Object data) {
		try {
			// Any exception in a case below, such as a bad cast or a non-numeric count, is caught
			// at the bottom and printed, so a malformed response leaves the screen as it was.
			super.onSuccess(caseCode, msg, data);
			switch (caseCode) {
			// Detail response: dismisses the spinner, then renders only when at least one item
			// came back; an empty list leaves the previous goods on screen.
			case 13: {
				loadingDialog.dismiss();
				GoodEntity entity = (GoodEntity) data;
				if (entity.isSuccess()) {
					List<GoodItem> entityItems = entity.items;
					if (entityItems != null && entityItems.size() > 0) {
						goods = entityItems.get(0);
						showGoodsInfo();
					}
				} else {
					ToastUtil.showShort(ProductDetailActivity.this, entity.msg);
				}
			}
				break;
			case 18: {
				BaseEntity entity = (BaseEntity) data;
				// The toast and count refresh depend on addCartDialog existing, so an add-cart
				// result arriving after onNewIntent cleared the dialog is silently ignored.
				if (entity.isSuccess()) {
					if (addCartDialog != null) {
						ToastUtil.showShort(ProductDetailActivity.this,
								"添加成功，宝贝在购物车了哟~");
						ApiManager.getInstance().getMallApi()
								.requestCarCount(this);
					}
				} else {
					ToastUtil.showShort(ProductDetailActivity.this, entity.msg);
				}
			}
				break;
			// 购物车数量
			case 91: {
				MapEntity entity = (MapEntity) data;
				// The badge shows the "count" value of the first map and hides when it parses to
				// 0; for example "3" shows 3, while "0" hides the badge.
				if (entity.isSuccess()) {
					Map<String, String> mapItem = entity.items.get(0);
					String count = mapItem.get("count");
					cartCountView.setText(count);
					if (Integer.valueOf(count) == 0) {
						cartCountView.setVisibility(View.GONE);
					} else {
						cartCountView.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtil.showShort(ProductDetailActivity.this, entity.msg);
				}
			}
				break;
			case 127: {
				// A missing or empty share payload is swallowed here, so shareUrl keeps its
				// previous value, or null on a first load.
				try {
					ShareEntity entity = (ShareEntity) data;
					shareUrl = entity.items.get(0).detail_url;
				} catch (Exception e) {
				}
			}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int caseCode, String error_msg) {
		super.onFailure(caseCode, error_msg);
		switch (caseCode) {
		// Only the detail request owns the spinner, so only its failure must dismiss it; other
		// failures are left to the superclass.
		case 13:
			loadingDialog.dismiss();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void showGoodsInfo() {
		if (goods != null) {
			List<String> goodsGenre = goods.goods_genre;
			// Each known genre code ("1" to "4") prepends one rounded colored badge, followed by a
			// space, before the name; codes outside that set add nothing, and with no codes the
			// plain name is used.
			if (goodsGenre != null && !goodsGenre.isEmpty()) {
				SpanBuilder span = new SpanBuilder(this, titleView);
				for (String content : goodsGenre) {
					if ("1".equals(content)) {
						span.appendSpan(
								new StyledTextSpan("首购", 0xFFFFFFFF, 10, 0xFF8ACD87)
										.setCornerRadius(5.0F).setMarginRight(5).setPaddingLeft(10).setPaddingRight(10).setPaddingVertical(2)).appendText(" ");
					} else if ("2".equals(content)) {
						span.appendSpan(
								new StyledTextSpan("重消", 0xFFFFFFFF, 10, 0xFF9367FF)
										.setCornerRadius(5.0F).setMarginRight(5).setPaddingLeft(10).setPaddingRight(10).setPaddingVertical(2)).appendText(" ");
					} else if ("3".equals(content)) {
						span.appendSpan(
								new StyledTextSpan("辅消", 0xFFFFFFFF, 10, 0xFFFABB2B)
										.setCornerRadius(5.0F).setMarginRight(5).setPaddingLeft(10).setPaddingRight(10).setPaddingVertical(2)).appendText(" ");

					} else if ("4".equals(content)) {
						span.appendSpan(
								new StyledTextSpan("首购", 0xFFFFFFFF, 10, 0xFF8ACD87)
										.setCornerRadius(5.0F).setMarginRight(5).setPaddingLeft(10).setPaddingRight(10).setPaddingVertical(2)).appendText(" ");
					}
				}
				span.appendText(goods.goods_name);
				titleView.setText(span.build());
			} else {
				titleView.setText(goods.goods_name);
			}
			// 是否有赠品
			String isGift = goods.is_gift;
			// The gift row appears only when is_gift is exactly "Y"; a new adapter is built on
			// every load, and a null gift list gives an empty list.
			if ("Y".equals(isGift)) {
				giftView.setVisibility(View.VISIBLE);
				giftArrow.setSelected(giftExpanded);
				ArrayList<GiftDetailInfo> datas = new ArrayList<GiftDetailInfo>();
				if (goods.gifts != null) {
					datas.addAll(goods.gifts);
				}
				GiftDetailAdapter giftDetailAdapter = new GiftDetailAdapter(
						this, R.layout.ac_product_gift_item, datas);
				LinearLayoutManager layoutManager = new LinearLayoutManager(
						this);
				giftRecycler.setLayoutManager(layoutManager);
				giftRecycler.setAdapter(giftDetailAdapter);
			} else {
				giftView.setVisibility(View.GONE);
			}
			// An empty original price or one that parses to zero (for example "0.00") hides the
			// struck-through price; any other value shows it crossed out beside the current price.
			// A non-numeric value throws and aborts rendering through onSuccess's catch.
			if (StringUtil.isEmpty(goods.goods_original_price)
					|| Double.parseDouble(goods.goods_original_price) == 0) {
				originalPriceView.setVisibility(View.GONE);
				priceView.setText(goods.goods_price_label + "￥"
						+ goods.goods_price);
			} else {
				originalPriceView.setVisibility(View.VISIBLE);
				originalPriceView.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				originalPriceView.setText(goods.goods_original_label + "￥"
						+ goods.goods_original_price);
				priceView.setText(goods.goods_price_label + "￥"
						+ goods.goods_price);
			}
			// Same rule as the price pair, applied to the PV values and their labels.
			if (StringUtil.isEmpty(goods.goods_original_pv)
					|| Double.parseDouble(goods.goods_original_pv) == 0) {
				pvView.setVisibility(View.GONE);
				activityPvView.setText(goods.goods_pv_label + " "
						+ goods.goods_pv);
			} else {
				pvView.setVisibility(View.VISIBLE);
				pvView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				pvView.setText(goods.goods_original_label_2 + " "
						+ goods.goods_original_pv);
				activityPvView.setText(goods.goods_pv_label + " "
						+ goods.goods_pv);
			}
			if (goods.goods_pic != null && goods.goods_pic.size() > 0) {
				// Position text is 1-based over the picture count; on first load of three pictures
				// it reads "1/3", and the page listener keeps it updated.
				positionView.setText((picViewPager.getCurrentItem() + 1) + "/"
						+ goods.goods_pic.size());
				ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this,
						goods.goods_pic);
				picViewPager.setAdapter(pagerAdapter);
				picViewPager
						.setOnPageChangeListener(new OnPageChangeListener() {
							@Override
							public void onPageSelected(int arg0) {
								if (goods.goods_pic != null
										&& goods.goods_pic.size() > 0) {
									positionView.setText(picViewPager
											.getCurrentItem() + 1
											+ "/"
											+ goods.goods_pic.size());
								}
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});
			}
			// Cleared first so a reload through onNewIntent replaces the description images
			// instead of appending to them.
			picContainer.removeAllViews();
			// One full-width, wrap-height ImageView per URL in goods_comment, loaded
			// asynchronously with the shared options.
			for (String url : goods.goods_comment) {
				ImageView imageView = new ImageView(this);
				LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(lp);
				picContainer.addView(imageView);
				ImageLoader.getInstance().displayImage(url, imageView,
						imageOptions);
			}

		}
	}

	/**
	 * Returns null when no product has loaded, which the caller treats as nothing to show. Builds
	 * a full-screen, bottom-aligned dialog and wires the attribute rows, quantity stepper and
	 * submit around the shared selectedSubItem field.
	 */
	private Dialog createAddCartDialog() {
		if (goods == null) {
			return null;
		}
		final Dialog dialog = new Dialog(this, R.style.customProgressDialog);
		try {
			// Reset so a selection from an earlier dialog cannot be submitted against freshly
			// built attribute rows.
			selectedSubItem = null;
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			View contentView = dialog.getLayoutInflater().inflate(
					R.layout.dialog_add_product, null);
			dialog.setContentView(contentView);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.height = WindowManager.LayoutParams.MATCH_PARENT;
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(p);
			dialogWindow.getAttributes().gravity = Gravity.BOTTOM;

			final TextView submitView = (TextView) contentView
					.findViewById(R.id.tv_submit);
			final TextView dialogTitle = (TextView) contentView
					.findViewById(R.id.tv_title);
			final TextView dialogPrice = (TextView) contentView
					.findViewById(R.id.tv_price);
			final TextView countView = (TextView) contentView
					.findViewById(R.id.tv_count);
			dialogTitle.setText(goods.goods_name);
			dialogPrice.setText("￥" + goods.goods_price);
			final Button addButton = (Button) contentView
					.findViewById(R.id.btn_add);
			final Button reduceButton = (Button) contentView
					.findViewById(R.id.btn_reduce);
			final EditText countEdit = (EditText) contentView
					.findViewById(R.id.et_count);
			final ImageView imageView = (ImageView) contentView
					.findViewById(R.id.iv_image);
			final ImageView imageView2 = (ImageView) contentView
					.findViewById(R.id.iv_image2);
			ImageView closeView = (ImageView) contentView
					.findViewById(R.id.iv_close);
			final LinearLayout attrContainer = (LinearLayout) contentView
					.findViewById(R.id.ll_container);
			countEdit.setSelection(1);
			// The quantity starts out with the minus button disabled, and only the plus handler
			// enables it.
			reduceButton.setEnabled(false);
			if (goods.goods_pic != null && goods.goods_pic.size() > 0) {
				ImageLoader.getInstance().displayImage(goods.goods_pic.get(0),
						imageView, imageOptions);
				// imageView2 is the copy that flies to the cart icon; it gets the same first
				// picture as the visible thumbnail.
				ImageLoader.getInstance().displayImage(goods.goods_pic.get(0),
						imageView2, imageOptions);
			}
			List<GoodSubItem> subItems = goods.subitems;
			// The quantity, submit and attribute handlers are wired only when the product has
			// variants; without subitems these controls in the dialog do nothing.
			if (subItems != null && subItems.size() > 0) {
				final Map<String, Set<String>> attrMap = goods.getAttrMap();
				Set<Entry<String, Set<String>>> entrySet = attrMap.entrySet();
				// Shared by every attribute row, holding at most one name/value pair per attribute
				// across all rows.
				final List<KeyValue> selectedAttrs = new ArrayList<KeyValue>();
				for (final Entry<String, Set<String>> entry : entrySet) {
					View attrView = LayoutInflater.from(this).inflate(
							R.layout.view_product_attr, null);
					TextView attrNameView = (TextView) attrView
							.findViewById(R.id.tv_attr_name);
					final TagFlowLayout attrValueLayout = (TagFlowLayout) attrView
							.findViewById(R.id.tagflowlayout);
					final String attrName = entry.getKey();
					attrNameView.setText("选择" + attrName);
					final List<String> attrValues = new ArrayList<String>();
					for (String attrValue : entry.getValue()) {
						attrValues.add(attrValue);
					}
					TagAdapter<String> attrValueAdapter = new TagAdapter<String>(
							attrValues) {
						@Override
						public View getView(FlowLayout parent, int position,
								String attrValue) {
							TextView textView = (TextView) LayoutInflater.from(
									ProductDetailActivity.this).inflate(
									R.layout.layout_tag, attrValueLayout, false);
							textView.setText(attrValue);
							return textView;
						};
					};
					attrValueLayout
							.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

								@Override
								public void onSelected(Set<Integer> selectPosSet) {
									// Replaces this attribute's entry with the first selected
									// position only (the break stops after one), then looks up
									// matching variants. A variant is chosen only when every
									// attribute has a value; for example, with color and size
									// rows, picking just a color leaves selectedSubItem null while
									// the remaining count already sums that color's variants.
									try {
										Iterator<KeyValue> iterator = selectedAttrs
												.iterator();
										while (iterator.hasNext()) {
											KeyValue next = iterator.next();
											if (next.name.equals(attrName)) {
												iterator.remove();
											}
										}
										for (int pos : selectPosSet) {
											String attrValue = attrValues.get(pos);
											KeyValue keyValue = new KeyValue();
											keyValue.name = attrName;
											keyValue.value = attrValue;
											selectedAttrs.add(keyValue);
											break;
										}
										List<GoodSubItem> subItems = goods
												.getGoodSubItems(selectedAttrs);
										if (subItems.size() > 0
												&& selectedAttrs.size() == attrMap
														.size()) {
											selectedSubItem = subItems.get(0);
											dialogPrice.setText("￥"
													+ selectedSubItem.goods_price);
										} else {
											selectedSubItem = null;
										}
										// Remaining stock is the sum of store_count over all
										// matching variants; values that fail to parse add
										// nothing, so "5", "x" and "3" give 8.
										int count = 0;
										for (GoodSubItem goodSubItem : subItems) {
											try {
												count += Integer
														.valueOf(goodSubItem.store_count);
											} catch (Exception e) {
											}
										}
										countView.setText("剩余:"+count);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					attrValueLayout.setAdapter(attrValueAdapter);
					attrContainer.addView(attrView);
					// Selects the first value of each row once its tags are laid out, giving every
					// attribute a default choice.
					if (attrValueLayout.getChildCount() > 0) {
						attrValueLayout.selectTag(
								(TagView) attrValueLayout.getChildAt(0), 0);
					}
				}
				// 加号
				addButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unparseable text counts as 0, so an empty field becomes "1" after one
						// press; the cursor is moved to the end of the new text.
						int count = 0;
						try {
							count = Integer
									.valueOf(countEdit.getText().toString().trim());
						} catch (Exception e) {
						}
						count++;
						countEdit.setText(String.valueOf(count));
						countEdit.setSelection(countEdit.getText().toString()
								.trim().length());
						reduceButton.setEnabled(true);
					}
				});
				// 减号
				reduceButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int count = 0;
						try {
							count = Integer
									.valueOf(countEdit.getText().toString().trim());
						} catch (Exception e) {
						}
						count--;
						countEdit.setText(String.valueOf(count));
						countEdit.setSelection(countEdit.getText().toString()
								.trim().length());
						// Disables minus once the count reaches 0, so the stepper cannot go from 1
						// through 0 into negatives by button presses.
						if (count == 0) {
							reduceButton.setEnabled(false);
						}
					}
				});
				// 确定
				submitView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Checks run in order: a full variant must be chosen, the quantity
							// must not exceed that variant's store_count, and it must be positive.
							// A non-numeric quantity or stock fails in valueOf and shows the stock
							// message.
							String quantity = countEdit.getText().toString().trim();
							if (selectedSubItem == null) {
								ToastUtil.showShort(ProductDetailActivity.this,
										"请选择商品规格");
								return;
							}
							int maxQuantity = Integer
									.valueOf(selectedSubItem.store_count);
							int selectedQuantity = Integer.valueOf(quantity);
							if (maxQuantity < selectedQuantity) {
								ToastUtil.showShort(ProductDetailActivity.this,
										"库存不足");
								return;
							}
							if (selectedQuantity > 0) {
								if (AppSettings.getInstance().isLoginState()) {
									ApiManager.getInstance().getMallApi()
											.addToCar(
													ProductDetailActivity.this,
													AppSettings.getInstance()
															.getUserInfo().getUserId(),
													goodsCategory,
													goodsCode,
													selectedSubItem.goods_coderms,
													quantity);
									// The animation runs right after the request is sent, without
									// waiting for the response; its end later dismisses the dialog
									// through handleMessage.
									playAddCartAnimation(imageView, imageView2);
								} else {
									startActivity(new Intent(
											ProductDetailActivity.this,
											LoginTypeSelectActivity.class));
								}
							} else {
								ToastUtil.showShort(ProductDetailActivity.this,
										"请选择购买数量");
							}
						} catch (NumberFormatException e) {
							ToastUtil.showShort(ProductDetailActivity.this, "库存不足");
							e.printStackTrace();
						} catch (Exception e) {
							ToastUtil.showShort(ProductDetailActivity.this,
									"服务器繁忙");
							e.printStackTrace();
						}

					}
				});
			}
			// 关闭
			closeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	/**
	 * Flies imageView2 from the thumbnail's screen position to the cart icon while shrinking it to
	 * a fifth and spinning it, then hides it and schedules the dialog dismissal.
	 */
	public void playAddCartAnimation(ImageView imageView,
			final ImageView imageView2) {
		final int[] imageViewLocation = new int[2];
		imageView.getLocationOnScreen(imageViewLocation);
		final int[] cartViewLocation = new int[2];
		cartIcon.getLocationOnScreen(cartViewLocation);
		float ivBack = cartIcon.getY();
		// Screen Y minus in-window Y of the cart icon gives the offset above the window's content,
		// which is subtracted so both points share the coordinate space of imageView2's x and y.
		int heightOfStatusBar = (int) (cartViewLocation[1] - ivBack);
		int startX = imageViewLocation[0];
		int startY = imageViewLocation[1] - heightOfStatusBar;
		// Centers an imageView-sized box on the icon; for a 48-pixel icon and a 240-pixel
		// thumbnail, endX is the icon's x minus 96, and after scaling to 0.2 around the view's
		// center the copy is 48 pixels wide and lands exactly over the icon.
		int endX = cartViewLocation[0] + (cartIcon.getWidth() - imageView.getWidth()) / 2;
		int endY = cartViewLocation[1] - heightOfStatusBar - (imageView.getHeight() - cartIcon.getHeight()) / 2;
		ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView2, "x",
				startX, endX);
		ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView2, "y",
				startY, endY);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView2, "scaleX",
				1f, 0.2f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView2, "scaleY",
				1f, 0.2f);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView2, "alpha", 1f,
				0.2f);
		ObjectAnimator rotation = ObjectAnimator.ofFloat(imageView2, "rotation",
				0f, 360f);
		rotation.setInterpolator(new LinearInterpolator());
		// Two 250 ms turns (one run plus one repeat) give two full spins in the same 500 ms as the
		// other animators.
		rotation.setRepeatCount(1);
		translationY.setInterpolator(new DecelerateInterpolator());
		translationX.setDuration(500);
		translationY.setDuration(500);
		scaleX.setDuration(500);
		scaleY.setDuration(500);
		alpha.setDuration(500);
		rotation.setDuration(250);
		// The listener is attached once, when the set is first created, so later calls only cancel
		// and restart the same set instead of piling up listeners.
		if (null != animatorSet) {
			animatorSet.cancel();
		} else {
			animatorSet = new AnimatorSet();
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					imageView2.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					imageView2.setVisibility(View.INVISIBLE);
					// The 100 ms delay lets the hidden copy settle before handleMessage dismisses
					// the add-cart dialog.
					handler.sendEmptyMessageDelayed(0, 100);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}
		animatorSet.playTogether(translationX, translationY, scaleX, scaleY,
				rotation);
		animatorSet.start();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ivTitleRight:
			if (AppSettings.getInstance().isLoginState()) {
				intent = new Intent(this, CarActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(this, LoginTypeSelectActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.view_gift:
			// Toggles the gift list, with the arrow's selected state always matching visibility.
			giftExpanded = !giftExpanded;
			giftArrow.setSelected(giftExpanded);
			if (giftExpanded) {
				giftContainer.setVisibility(View.VISIBLE);
			} else {
				giftContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_add_car:
			if (!AppSettings.getInstance().isLoginState()) {
				startActivity(new Intent(this, LoginTypeSelectActivity.class));
				return;
			}
			// Lazily built and reused; a null result, when no product has loaded yet, simply shows
			// nothing.
			if (addCartDialog == null) {
				addCartDialog = createAddCartDialog();
			}
			if (addCartDialog != null) {
				addCartDialog.show();
			}
			break;
		case R.id.rl_share:
			shareGoods();
			break;
		case R.id.rl_kefu:
			// Guests are sent to login; the support screen receives the product name, price, first
			// picture (if any) and identifiers packed in an HxMsgEntity.
			if (!AppSettings.getInstance().isLoginState()) {
				CommonUtils.openLogin(this);
				return;
			}
			if (goods == null) {
				break;
			}
			String img = null;
			if (goods.goods_pic != null && goods.goods_pic.size() > 0) {
				img = goods.goods_pic.get(0);
			}
			HxMsgEntity hxMsgEntity = new HxMsgEntity(goods.goods_name,
					goods.goods_price, goods.goods_name, img, "", goodsCode, goodsCategory);
			Intent intent_1 = new Intent(this, CustomServiceActivity.class)
					.putExtra("hxMsgEntity", hxMsgEntity);
			startActivity(intent_1);
			break;

		default:
			break;
		}
	}

	private void shareGoods() {
		if (goods == null) {
			return;
		}
		// Uses the first picture when there is one; shareUrl stays null until the share response
		// arrives, and ShareHelper receives whatever is there.
		String img = goods.goods_pic != null && goods.goods_pic.size() > 0 ? goods.goods_pic.get(0) : null;
		String goods_name = goods.goods_name;
		new ShareHelper(this).share(goods_name, goods_name, img, shareUrl);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Reached only through the delayed message sent when the add-cart animation ends. The
		// dialog is dismissed but kept, so reopening it restores the same selection; returning
		// false lets the Handler also run its own handleMessage.
		if (addCartDialog != null) {
			addCartDialog.dismiss();
		}
		return false;
	}

}
