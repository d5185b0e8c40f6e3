/*
 * Shows a product list row by row from a list of goods items held by reference. Each row gets a
 * title, price, sales count, first picture and a label built from goods_pv. Pictures go through
 * the shared Universal Image Loader with options built once in the constructor. Views are looked
 * up with ViewCache on either a recycled row or a freshly inflated one.
 */
package com.quamevio.dejiaassistant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.GoodsEntity;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.dejiaassistant.view.GiftImageSpan;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品列表
 * 
 */
@SuppressLint("InflateParams")
public class GoodsListAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsEntity.GoodsItem> goodsItems;
	private DisplayImageOptions imageOptions;

	public GoodsListAdapter(Context context, List<GoodsEntity.GoodsItem> goodsItems) {
		this.context = context;
		this.goodsItems = goodsItems;
		// Memory and disk caching are both on. The same empty-state drawable stands in while
		// loading, on failure and for a null URI, and getView relies on that last case when a
		// goods item has no pictures.
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_empty)
		.showImageOnLoading(R.drawable.ic_empty)
		.build();
	}

	@Override
	public int getCount() {
		return goodsItems.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_list, null);
		}
		GoodsEntity.GoodsItem item = goodsItems.get(position);
		TextView tv_title = ViewCache.get(convertView, R.id.tv_title);
		TextView tv_price = ViewCache.get(convertView, R.id.tv_price);
		TextView tv_pv = ViewCache.get(convertView, R.id.tv_pv);
		TextView tv_count = ViewCache.get(convertView, R.id.tv_count);
		ImageView iv_pic = ViewCache.get(convertView, R.id.iv_image);
		// Only the exact string "Y" marks a gift. A gift title gets a leading "-", and a
		// GiftImageSpan covers just that first character (range 0 to 1), so the icon sits ahead of
		// the name. Other rows get plain text, which also replaces any span left on a recycled
		// row.
		if ("Y".equals(item.is_gift)) {
			SpannableString spannableString = new SpannableString("-" + item.goods_name);
			spannableString.setSpan(new GiftImageSpan(context, R.mipmap.image_zengpin),
					0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_title.setText(spannableString);
		} else {
			tv_title.setText(item.goods_name);
		}
		// The price is shown as "￥" followed by goods_price, and the count line adds a fixed
		// suffix after goods_sales_volume.
		tv_price.setText("￥" + item.goods_price);
		tv_count.setText(item.goods_sales_volume + "人已购买");
		// Only the first picture is shown, and the image is cleared when the list is null or empty.
		if (item.goods_pic != null && item.goods_pic.size() > 0) {
			ImageLoader.getInstance().displayImage(item.goods_pic.get(0), iv_pic, imageOptions);
		} else {
			ImageLoader.getInstance().displayImage(null, iv_pic, imageOptions);
		}
		CommonUtils.setLabelText(tv_pv, item.goods_pv);
		return convertView;
	}
}
