/*
 * Supplies the home-page banner pager: each page is a freshly inflated view with a poster's title
 * and picture, and a tap routes to a screen chosen from the poster's link_type. instantiateItem
 * adds each page to the container and returns the view itself as its key, so isViewFromObject
 * compares by identity and destroyItem removes that same view. Routing builds at most one Intent
 * and starts it at the end. The news and activity-center branches may open login and return
 * instead, and the "hy" branch switches the main tab without starting anything.
 */
package com.quamevio.dejiaassistant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.NewsActivity;
import com.quamevio.dejiaassistant.activity.OrderMessageActivity;
import com.quamevio.dejiaassistant.activity.ProductDetailActivity;
import com.quamevio.dejiaassistant.activity.ProductsActivity;
import com.quamevio.dejiaassistant.activity.ProductsDetailActivity;
import com.quamevio.dejiaassistant.activity.Reg1Activity;
import com.quamevio.dejiaassistant.activity.ShopListActivity;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.entity.PostersEntity.PostersItem;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.image.ImageLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 首页海报动态适配器
 */
@SuppressLint("InflateParams")
public class PosterPagerAdapter extends PagerAdapter {

	private Context context;
	/**
	 * Pages map to posters by position, and getCount is this list's size.
	 */
	private List<PostersItem> posters;
	private DisplayImageOptions imageOptions;

	public PosterPagerAdapter(Context context, List<PostersItem> posters) {
		super();
		this.context = context;
		this.posters = posters;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.bg_jiazaidejia).showImageOnFail(R.drawable.bg_jiazaidejia)
				.showImageOnLoading(R.drawable.bg_jiazaidejia).build();
	}

	public View createItemView(int position) {
		// Pages are not reused; each instantiateItem inflates a new view.
		View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner_item, null);
		TextView tv_title = view.findViewById(R.id.tv_title);
		ImageView iv_image = view.findViewById(R.id.iv_image);
		// With no posters the page keeps the layout defaults and gets no click handler.
		if (posters.size() > 0) {
			final PostersItem poster = posters.get(position);
			tv_title.setText(poster.posters_title);
			String url = poster.posters_pic;
			// The picture uses the application-wide image options and is handed to
			// ImageLoadListener with this image view.
			ImageLoader.getInstance().displayImage(url, iv_image, MyApplication.getInstance().getLoadImageOptions(),
					new ImageLoadListener(iv_image));
			iv_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleBannerClick(poster);
				}

			});
		}

		return view;
	}

	/**
	 * link_type must start with "dejiaassistant:" and the rest picks the target. For example,
	 * "dejiaassistant:web" opens FastPayActivity with posters_url. Any other prefix or an unknown
	 * suffix does nothing.
	 */
	private void handleBannerClick(PostersItem poster) {
		try {
			String link_type = poster.link_type;// 广告页面类型标记
			// An empty or null link_type does nothing.
			if (!TextUtils.isEmpty(link_type)) {
				Intent intent = null;
				String DEJIAASSISTANT = "dejiaassistant:";
				if (link_type.startsWith(DEJIAASSISTANT)) {
					// The text after the prefix picks the branch; for example,
					// "dejiaassistant:spxq" gives "spxq".
					String type = link_type.substring(DEJIAASSISTANT.length(), link_type.length());
					
					if ("web".equals(type)) {// 网页
						intent = new Intent(context, FastPayActivity.class);
						intent.putExtra("url", poster.posters_url);
					} else if ("gwlb".equals(type)) {// 购物列表

						// Category "4" opens ProductsActivity with no extras. Other categories
						// open ShopListActivity with the category under the key "good_category".
						if ("4".equals(poster.goods_category)) {
							intent = new Intent(context, ProductsActivity.class);
						} else {
							intent = new Intent(context, ShopListActivity.class);
							intent.putExtra("good_category", poster.goods_category);
						}
					} else if ("spxq".equals(type)) {// 商品详情

						if ("4".equals(poster.goods_category)) {
							// Without param_body the intent stays null and nothing opens.
							if (poster.param_body != null) {
								intent = new Intent(context, ProductsDetailActivity.class);
								intent.putExtra("combined_no", poster.param_body.get("goods_code"));
							}
						} else {
							if (poster.param_body != null) {
								intent = new Intent(context, ProductDetailActivity.class);
								Map<String, String> map = poster.param_body;
								String goods_code = map.get("goods_code");
								// Here the category comes from param_body, not from the poster's
								// own goods_category.
								String goods_category = map.get("goods_category");
								intent.putExtra("goods_code", goods_code);
								intent.putExtra("goods_category", goods_category);
							}
						}
					} else if ("xwzx".equals(type)) {// 新闻资讯
						// Logged-out users are sent to login and the method returns before any
						// intent is started.
						if (!AppSettings.getInstance().isLoginState()) {
							CommonUtils.openLogin(context);
							return;
						}
						intent = new Intent(context, NewsActivity.class);
						intent.putExtra("title", "新闻资讯");
					} else if ("zxxq".equals(type)) {// 资讯详情
						intent = new Intent(context, FastPayActivity.class);
						intent.putExtra("url", poster.posters_url);
						// The same marker extra is used by the zxxq and hdxq branches, each with
						// its own title.
						intent.putExtra("TYPE_NEWS_ACTIVITY", "TYPE_NEWS_ACTIVITY");
						intent.putExtra("title", "资讯详情");
					} else if ("hdzx".equals(type)) {// 活动中心
						if (!AppSettings.getInstance().isLoginState()) {
							CommonUtils.openLogin(context);
							return;
						}
						intent = new Intent(context, NewsActivity.class);
						intent.putExtra("url", poster.posters_url);
						intent.putExtra("title", "活动中心");
					} else if ("hdxq".equals(type)) {// 活动详情
						intent = new Intent(context, FastPayActivity.class);
						intent.putExtra("url", poster.posters_url);
						intent.putExtra("TYPE_NEWS_ACTIVITY", "TYPE_NEWS_ACTIVITY");
						intent.putExtra("title", "活动详情");
					} else if ("hy".equals(type)) {// 切换到第三个标签页
						((MainActivity) context).tabHost.setCurrentTab(2);
					} else if ("zchy".equals(type)) {// 注册
						intent = new Intent(context, Reg1Activity.class);
					} else if ("ddxx".equals(type)) {// 订单消息
						intent = new Intent(context, OrderMessageActivity.class);
					}
				}
				// The intent is still null when the suffix is unknown or the product parameters
				// are missing.
				if (intent != null) {
					context.startActivity(intent);
				}
			}
			
		} catch (Exception e) {
			// Any exception is printed and swallowed, including a ClassCastException from the "hy"
			// branch when context is not a MainActivity.
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return posters.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are keyed by their own view, so identity is the match.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is added to the container before it is returned, as PagerAdapter expects.
		View view = createItemView(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key passed in is the page view itself, so it can be removed directly.
		container.removeView((View) object);
	}

}
