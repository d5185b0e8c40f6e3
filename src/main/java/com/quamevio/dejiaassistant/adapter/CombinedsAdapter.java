/*
 * Binds a list of combined items to rows of the item_products layout, showing each item's name,
 * its price after a yuan sign, its first picture and its pv label. The constructor keeps the
 * caller's list and takes the image options from the MyApplication instance. getCount and getView
 * read that list directly. Each row is bound inside a try block, so a bad item is printed instead
 * of stopping the list.
 */
package com.quamevio.dejiaassistant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.CombinedsEntity.CombinedsItem;
import com.quamevio.dejiaassistant.image.ImageLoadListener;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 套餐
 *
 */
@SuppressLint("InflateParams")
public class CombinedsAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, and must not be null, since getCount calls size on it.
	 */
	private List<CombinedsItem> items;
	private Context context;
	private DisplayImageOptions imageOptions;

	public CombinedsAdapter(Context context, List<CombinedsItem> items) {
		this.context = context;
		this.items = items;
		// The options come from the application instance, so every picture this adapter loads uses
		// the same loading settings.
		imageOptions = MyApplication.getInstance().getLoadImageOptions();
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// The row id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; a recycled convertView skips this and keeps its earlier
			// content until the lines below overwrite it.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_products, null);
		}
		// Any exception while binding, such as a position outside the list, is printed, and the
		// row is still returned, possibly only partly bound.
		try {
			CombinedsItem item = items.get(position);

			TextView tv_title = ViewCache.get(convertView, R.id.tv_title);
			TextView tv_price = ViewCache.get(convertView, R.id.tv_price);
			TextView tv_pv = ViewCache.get(convertView, R.id.tv_pv);
			ImageView iv_image = ViewCache.get(convertView, R.id.iv_image);
			tv_title.setText(item.combined_name);
			// Plain concatenation: a combined_price of 99 shows as "￥99".
			tv_price.setText("￥" + item.combined_price);
			// Only the first picture is shown. With no pictures no load starts, and the image view
			// is cleared.
			if (item.combined_pic != null && item.combined_pic.size() > 0) {
				ImageLoader.getInstance().displayImage(item.combined_pic.get(0), iv_image, imageOptions,
						new ImageLoadListener(iv_image));
			} else {
				// Cancelling any pending load keeps a recycled view from later receiving the
				// picture of the row it showed before.
				ImageLoader.getInstance().cancelDisplayTask(iv_image);
				iv_image.setImageDrawable(null);
			}

			CommonUtils.setLabelText(tv_pv, item.combined_pv);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
