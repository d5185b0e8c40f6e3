/*
 * Builds a home screen list with a fixed five rows. Row 0 is an auto-scrolling poster banner with
 * page dots. Rows 1 to 4 each show a category header picture above a horizontal strip of
 * recommended goods, ending in a tile that opens the full list. When row 0 is built, the banner's
 * pager, adapter and dots are stored in fields, and the Handler callback then advances that pager
 * every 5 seconds until stopAutoScroll is called. Layout sizes are computed once in the
 * constructor as fractions of the screen width, and clicks start activities chosen by row
 * position.
 */
package com.quamevio.dejiaassistant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ProductDetailActivity;
import com.quamevio.dejiaassistant.activity.ProductsActivity;
import com.quamevio.dejiaassistant.activity.ProductsDetailActivity;
import com.quamevio.dejiaassistant.activity.ShopListActivity;
import com.quamevio.dejiaassistant.entity.PostersEntity;
import com.quamevio.dejiaassistant.entity.PostersEntity.PostersItem;
import com.quamevio.dejiaassistant.entity.RecommendEntity.RecommendItem;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.dejiaassistant.view.LoopViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 * 
 */
@SuppressLint("InflateParams")
public class HomeAdapter extends BaseAdapter implements Handler.Callback {

	private Context context;

	private List<RecommendItem> category1Items;
	private List<RecommendItem> category2Items;
	private List<RecommendItem> category3Items;
	private List<RecommendItem> category4Items;
	private List<PostersEntity.PostersItem> posters;
	private List<RecommendItem> currentItems;
	
	private DisplayImageOptions itemImageOptions;
	private DisplayImageOptions bannerImageOptions;
	private int screenWidth;
	private LinearLayout.LayoutParams bannerItemParams;
	private LinearLayout.LayoutParams galleryItemParams;
	private LinearLayout.LayoutParams picParams;
	private LinearLayout.LayoutParams titleParams;
	private LinearLayout.LayoutParams priceParams;
	/**
	 * The handler calls back into this adapter's handleMessage. Message 0 is the only kind ever
	 * sent, so removing it cancels any pending scroll.
	 */
	private Handler autoScrollHandler = new Handler(this);
	/**
	 * Header picture URLs keyed 1 to 4; the keys do not follow row order, as the switch in getView
	 * shows.
	 */
	private Map<Integer, String> imageUrls;
	private LoopViewPager bannerPager;
	private PosterPagerAdapter bannerAdapter;
	private List<View> dotViews = new ArrayList<View>();

	/**
	 * The category lists are taken in the order 1, 3, 4, 2, unlike the field order, so callers
	 * must pass them by this parameter order.
	 */
	public HomeAdapter(Context context, List<RecommendItem> category1Items,
			List<RecommendItem> category3Items,
			List<RecommendItem> category4Items,
			List<RecommendItem> category2Items,
			List<PostersEntity.PostersItem> posters,
			Map<Integer, String> imageUrls) {
		this.context = context;
		this.category1Items = category1Items;
		this.category3Items = category3Items;
		this.category4Items = category4Items;
		this.category2Items = category2Items;
		this.posters = posters;
		this.imageUrls = imageUrls;
		screenWidth = NetworkUtil.getScreenWidth(context);
		itemImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.bg_load)
				.showImageOnLoading(R.drawable.bg_load)
				.showImageOnFail(R.drawable.bg_load).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		bannerImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.bg_jiazaidejia_2)
				.showImageOnFail(R.drawable.bg_jiazaidejia_2)
				.showImageOnLoading(R.drawable.bg_jiazaidejia_2).build();
		// Strip tiles are 28% of the screen wide and pictures are 25% square, so a 1080-pixel
		// screen gives 302 and 270 pixels. Titles are a fixed 50 dp high.
		bannerItemParams = new LinearLayout.LayoutParams(
				(int) (screenWidth * 0.28),
				LinearLayout.LayoutParams.MATCH_PARENT);
		galleryItemParams = new LinearLayout.LayoutParams(
				(int) (screenWidth * 0.28),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		picParams = new LinearLayout.LayoutParams(
				(int) (screenWidth * 0.25), (int) (screenWidth * 0.25));
		titleParams = new LinearLayout.LayoutParams(
				(int) (screenWidth * 0.25),
				NetworkUtil.dip2px(context, 50));
		priceParams = new LinearLayout.LayoutParams(
				(int) (screenWidth * 0.25),
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public void stopAutoScroll() {
		autoScrollHandler.removeMessages(0);
	}

	/**
	 * Clearing first keeps at most one pending tick, so repeated calls from getView and from touch
	 * events never stack up into faster scrolling.
	 */
	public void startAutoScroll() {
		autoScrollHandler.removeMessages(0);
		autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
	}

	/**
	 * Each tick moves to the next poster and then reschedules itself, so the loop runs until
	 * stopAutoScroll removes the pending message. This relies on bannerPager having been set when
	 * row 0 was built.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		int count = posters.size();
		if (count > 1) {
			int position = bannerPager.getCurrentItem();
			// The next page wraps with modulo, and the move is animated except when leaving the
			// last page. With 3 posters, page 1 goes to 2 with animation, while page 2 goes to 0
			// without it.
			bannerPager.scrollToPage((position + 1) % count, position != (count - 1)); // 循环滚动，不需要动画
		}
		startAutoScroll();
		return false;
	}

	@Override
	public int getCount() {
		// Always five rows: the banner plus four category sections.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 uses the banner layout and every other row uses the category layout. Declaring two
		// types stops recycled views from being swapped between the two.
		if (position == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Neither branch reuses convertView, so each call inflates a fresh row.
		switch (getItemViewType(position)) {
		case 0:
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_banner, null);
			bannerPager = ViewCache.get(convertView, R.id.viewPager);
			final LinearLayout ll_point = ViewCache.get(convertView, R.id.ll_point);
			bannerAdapter = new PosterPagerAdapter(context, posters);
			bannerPager.setAdapter(bannerAdapter);
			// With no posters the row collapses to an empty View and no scrolling starts, although
			// the adapter has already been set on the pager.
			if (posters.size() == 0) {
				convertView = new View(context);
				break;
			} else {
				startAutoScroll();
			}
			// Touching the banner pauses auto-scroll, and lifting or cancelling restarts the
			// 5-second wait. Returning false leaves the pager free to handle the swipe itself.
			bannerPager.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						stopAutoScroll();
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						startAutoScroll();
						break;
					default:
						break;
					}
					return false;
				}
			});

			// The current page's dot is disabled and all others are enabled. The bounds check
			// keeps a page index past the dot count from throwing.
			bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					for (View view : dotViews) {
						view.setEnabled(true);
					}
					if (arg0 < dotViews.size()) {
						dotViews.get(arg0).setEnabled(false);
					}
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageScrollStateChanged(int state) {}
			});

			// Creates one dot per poster, 8dp square with a 10dp right margin. The list is cleared
			// first because it is a field shared across rebuilds of row 0, and the first dot
			// starts disabled to match page 0.
			dotViews.clear();
			for (PostersItem posterItem : posters) {
				View view = new View(context);
				view.setBackgroundResource(R.drawable.selector_banner_dot);
				int dotWidth = (int) context.getResources().getDimension(R.dimen.d_8dp);
				int rightMargin = (int) context.getResources().getDimension(R.dimen.d_10dp);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotWidth, dotWidth);
				params.rightMargin = rightMargin;
				dotViews.add(view);
				ll_point.addView(view, params);
			}
			if (dotViews.size() > 0) {
				dotViews.get(0).setEnabled(false);
			}
			break;
		case 1:
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shop, null);

			TextView tv_category_titile = ViewCache.get(convertView,
					R.id.tv_category_titile);
			TextView tv_category_hint = ViewCache.get(convertView,
					R.id.tv_category_hint);
			final ImageView iv_big_pic = ViewCache.get(convertView, R.id.iv_big_pic);
			final View view_bottom = convertView.findViewById(R.id.view_bottom);
			view_bottom.setVisibility(View.VISIBLE);
			// The row position is stored as a tag on the header picture so the click listeners can
			// tell which category was tapped.
			iv_big_pic.setTag(R.id.iv_big_pic, position);

			String bitImageUrl = null;
			// Rows map to data as follows: row 1 uses category1Items and image key 1, row 2 uses
			// category2Items and key 4, row 3 uses category3Items and key 2, and row 4 uses
			// category4Items and key 3.
			switch (position) {
			case 1:
				currentItems = category1Items;
				tv_category_titile.setText(context
						.getString(R.string.shop_type_1));
				tv_category_hint.setText("找人气就选我");
				ImageLoader.getInstance().displayImage(
						imageUrls.get(1),
						iv_big_pic, bannerImageOptions);
				bitImageUrl = imageUrls.get(1);
				break;
			case 2:
				currentItems = category2Items;
				tv_category_titile.setText(context
						.getString(R.string.shop_type_4));
				tv_category_hint.setText("性价比最优组合");
				ImageLoader.getInstance().displayImage(
						imageUrls.get(4),
						iv_big_pic, bannerImageOptions);
				bitImageUrl = imageUrls.get(4);
				break;
			case 3:
				currentItems = category3Items;
				tv_category_titile.setText(context
						.getString(R.string.shop_type_2));
				tv_category_hint.setText("重温产品经典之美");
				ImageLoader.getInstance().displayImage(
						imageUrls.get(2), iv_big_pic,
						bannerImageOptions);
				bitImageUrl = imageUrls.get(2);
				break;
			case 4:
				currentItems = category4Items;
				tv_category_titile.setText(context
						.getString(R.string.shop_type_3));
				tv_category_hint.setText("工具流装备区");
				ImageLoader.getInstance().displayImage(
						imageUrls.get(3), iv_big_pic,
						bannerImageOptions);
				bitImageUrl = imageUrls.get(3);
				// Only row 4 hides its bottom view when its list is empty.
				if(currentItems.size() == 0){
					view_bottom.setVisibility(View.GONE);
				}
				break;
			}
			
			iv_big_pic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) iv_big_pic.getTag(R.id.iv_big_pic);
					openShopList(position);
				}
			});

			// A section with no goods or no header URL collapses to an empty View; by this point
			// currentItems has already been set for the row.
			if (currentItems.size() == 0 || TextUtils.isEmpty(bitImageUrl)) {
				convertView = new View(context);
				break;
			}

			LinearLayout ll_parent = (LinearLayout) convertView
					.findViewById(R.id.ll_gallery);
			ll_parent.removeAllViews();
			// One extra slot is added: indexes 0 to size-1 are goods tiles and the last one is the
			// tile that opens the full list. With 3 goods the count is 4, and index 3 gets
			// item_shop_item2.
			int count = currentItems.size() + 1;
			for (int i = 0; i < count; i++) {
				if (i != count - 1) {
					View inflate = LayoutInflater.from(context).inflate(
							R.layout.item_shop_item, ll_parent, false);
					ImageView iv_item = (ImageView) inflate
							.findViewById(R.id.iv_item_pic);
					TextView tv_price = (TextView) inflate
							.findViewById(R.id.tv_price);
					TextView tv_title = (TextView) inflate
							.findViewById(R.id.tv_title);
					inflate.setLayoutParams(galleryItemParams);
					iv_item.setLayoutParams(picParams);
					tv_title.setLayoutParams(titleParams);
					tv_price.setLayoutParams(priceParams);
					final RecommendItem item = currentItems.get(i);
					tv_title.setText(item.goods_name);
					tv_price.setText(String.format("\u00a5%s", item.goods_price));
					// Each goods item must carry at least one picture, because only the first one
					// is loaded.
					ImageLoader.getInstance().displayImage(
							item.goods_pic.get(0), iv_item, itemImageOptions);
					ll_parent.addView(inflate);
					// Goods in row 2 open ProductsDetailActivity with the goods code passed as
					// "combined_no". Goods in every other row open ProductDetailActivity with
					// their category and code.
					if (position != 2) {
						inflate.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(context,
										ProductDetailActivity.class);
								intent.putExtra("goods_category", item.goods_category);
								intent.putExtra("goods_code",
										item.goods_code);
								context.startActivity(intent);
							}
						});
					} else {
						inflate.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(context,
										ProductsDetailActivity.class);
								intent.putExtra("combined_no",
										item.goods_code);
								context.startActivity(intent);
							}
						});
					}
				} else {
					// The trailing tile behaves like the header picture and opens the list for
					// this row.
					View view = LayoutInflater.from(context).inflate(
							R.layout.item_shop_item2, ll_parent, false);
					view.setLayoutParams(bannerItemParams);
					ll_parent.addView(view);
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View view) {
							int position = (Integer) iv_big_pic.getTag(R.id.iv_big_pic);
							openShopList(position);
						}
					});
				}
			}
			break;
		}
		return convertView;
	}

	/**
	 * Rows 1, 3 and 4 open ShopListActivity with "good_category" set to "1", "2" and "3". Row 2
	 * replaces the intent with ProductsActivity and no extras, and any other position starts
	 * ShopListActivity with no category.
	 */
	private void openShopList(int position) {
		Intent intent = new Intent(context, ShopListActivity.class);
		switch (position) {
		case 1:
			intent.putExtra("good_category", "1");
			break;
		case 2:
			intent = new Intent(context, ProductsActivity.class);
			break;
		case 3:
			intent.putExtra("good_category", "2");
			break;
		case 4:
			intent.putExtra("good_category", "3");
			break;
		}
		context.startActivity(intent);
	}

}
