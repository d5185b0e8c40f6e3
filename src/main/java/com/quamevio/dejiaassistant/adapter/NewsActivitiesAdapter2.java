/*
 * Feeds an inner list of up to five news entries. The first row uses a title layout that shows the
 * entry's picture and title, and each later row uses a content layout that shows the picture and
 * synopsis. Two image option sets are built once in the constructor, so each row type gets its own
 * placeholder while loading, on failure or for an empty URL. setItems swaps the backing list, and
 * getView picks the layout through getItemViewType so a recycled view only returns to a row of the
 * same type.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity.NewsActivities;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsActivitiesAdapter2 extends BaseAdapter {
	private Context context;
	private List<NewsActivities> items;
	private LayoutInflater inflater;
	/**
	 * Used by the content rows at positions 1 and up. titleImageOptions serves position 0 only.
	 */
	private final DisplayImageOptions contentImageOptions;
	private final DisplayImageOptions titleImageOptions;
	public NewsActivitiesAdapter2(Context context,
			List<NewsActivitiesEntity.NewsActivities> objects) {
		this.context = context;
		this.items = objects;
		inflater = LayoutInflater.from(this.context);
		contentImageOptions=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.bg_jiazaidejia).showImageOnFail(R.drawable.bg_jiazaidejia).showImageOnLoading(R.drawable.bg_jiazaidejia).build();
		titleImageOptions=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.bg_jiazaidejia_2).showImageOnFail(R.drawable.bg_jiazaidejia_2).showImageOnLoading(R.drawable.bg_jiazaidejia_2).build();
	}
	/**
	 * A null argument is ignored, so the current list and display stay as they are.
	 */
	public void setItems(List<NewsActivities> items){
		if(items!=null){
			this.items=items;
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		// Caps the row count at five: a list of 8 entries shows rows 0 to 4, and a null list gives
		// no rows.
		return items != null ? Math.min(5,items.size()) : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 gets type 0. getViewTypeCount must keep returning 2 to match these two
		// values, or a recycled view of one layout could be handed to the other.
		return position==0?0:1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType=getItemViewType(position);
		// The position is always below the capped count, so it indexes within the first five
		// entries.
		NewsActivities item=items.get(position);
		switch (viewType) {
		case 0:
			if(convertView==null){
				convertView=inflater.inflate(R.layout.item_user_guide_inner, null);
			}
			ImageView ivPic=ViewCache.get(convertView, R.id.iv_item_pic);
			TextView tvTitle=ViewCache.get(convertView, R.id.tv_synopsis);
			ImageLoader.getInstance().displayImage(item.homepage_show_pic, ivPic, titleImageOptions);
			tvTitle.setText(item.title);
			break;
		case 1:
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.item_user_guide_inner2, null);
			}
			ImageView ivPic2=ViewCache.get(convertView, R.id.iv_pic);
			TextView tvTitle2=ViewCache.get(convertView, R.id.tv_text_content);
			ImageLoader.getInstance().displayImage(item.homepage_show_pic,ivPic2, contentImageOptions);
			tvTitle2.setText(item.synopsis);
			break;
		default:
			break;
		}
		return convertView;
	}
}
