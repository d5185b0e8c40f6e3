/*
 * Backs a list in which each row is one non-empty group of SubitemsItem entries, showing a rank, a
 * title and up to three avatar images. The constructor prepares the inflater and image options,
 * then passes the input through updateData. updateData drops null or empty groups and pairs each
 * kept group with a title from MyApplication.prizeTypeNames. As a result, items and titles always
 * have the same length and share indexes, and getView reads both by position.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.FamousEntity2.SubitemsItem;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类名 CelebrityAdapter
 * 类说明：名人堂的适配器
 */
public class CelebrityAdapter extends BaseAdapter {
	Context context;

	public CelebrityAdapter(Context context, List<List<SubitemsItem>> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Every avatar uses the same default drawable while loading, for an empty URI and on
		// failure. Memory and disk caching avoid refetching while scrolling, and RGB_565 uses less
		// memory per bitmap than ARGB.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_1)
				.showImageForEmptyUri(R.drawable.default_avatar_1)
				.showImageOnFail(R.drawable.default_avatar_1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		updateData(items);
	}

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The count is the number of non-empty groups kept by updateData, not the number of groups
		// passed in.
		return items == null ? 0 : items.size();
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_celebrity, null);
		TextView tv_sort_number = ViewCache.get(view, R.id.tv_sort_number);
		TextView tv_title = ViewCache.get(view, R.id.tv_title);
		LinearLayout ll_imgs = ViewCache.get(view, R.id.ll_imgs);
		// The rank is position plus one, so the first row shows 1.
		tv_sort_number.setText((position + 1) + "");
		try {
			tv_title.setText("" + titles.get(position));
			List<SubitemsItem> item = items.get(position);
			// 最多显示3个头像
			ll_imgs.removeAllViews();
			if (null != item && item.size() > 0) {
				// Shows at most three avatars: a group of five shows its first three, and a group
				// of two shows both. An entry with an empty user_pic is skipped and not replaced,
				// so fewer than three may appear.
				int num = Math.min(3, item.size());
				for (int i = 0; i < num; i++) {
					if (!StringUtil.isEmpty(item.get(i).user_pic)) {
						View view_img = inflater.inflate(
								R.layout.circle_img_item, ll_imgs, false);
						ImageView imageView = (ImageView) view_img
								.findViewById(R.id.civ_head);
						ImageLoader.getInstance().displayImage(
								item.get(i).user_pic, imageView, imageOptions);
						// The view was inflated against ll_imgs with attachToRoot false, so it
						// gets that parent's layout params but is attached only here.
						ll_imgs.addView(view_img);
					}
				}
			}else{
				// For a null or empty group, the whole row is swapped for a plain TextView built
				// from the stored context.
				view = new TextView(context);
			}
		} catch (Exception e) {
		}
		return view;
	}

	public void updateData(List<List<SubitemsItem>> items) {
		// Fresh lists are built on every call, so later changes to the caller's list do not show
		// until updateData runs again.
		this.items = new ArrayList<List<SubitemsItem>>();
		this.titles = new ArrayList<String>();
		if (null != items && !items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				List<SubitemsItem> subitems = items.get(i);
				if(null != subitems && subitems.size()>0){
					this.items.add(subitems);
					// The title index comes from the original outer list, not the filtered one.
					// For example, if only groups 0 and 2 are non-empty, their titles come from
					// prizeTypeNames[1] and prizeTypeNames[3].
					this.titles.add(MyApplication.prizeTypeNames[i+1]);
				}
			}
		}
		// This also runs from the constructor, so the first layout sees the filtered data.
		notifyDataSetChanged();
	}

	private LayoutInflater inflater;
	private DisplayImageOptions imageOptions;
	private List<List<SubitemsItem>> items;// 描述信息
	/**
	 * updateData replaces this list, so the initial value is only a placeholder until then.
	 */
	private List<String> titles = new ArrayList<String>();// 标题信息
}
