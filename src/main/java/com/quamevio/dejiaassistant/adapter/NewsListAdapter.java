/*
 * Backs a news ListView whose first row is a large header with a title and image, while every
 * later row shows a synopsis beside a thumbnail. Two image option sets, built once in the
 * constructor, give each kind of row its own placeholder and turn on memory and disk caching.
 * getItemViewType and getViewTypeCount keep the two row layouts in separate recycling pools, so
 * getView inflates a layout only when no recycled view of the right kind is handed in.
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
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

	private DisplayImageOptions cellOptions;
    private DisplayImageOptions headerOptions;
	private ImageLoader imageLoader;
	private ArrayList<NewsActivitiesEntity.NewsActivities> newsList = new ArrayList<NewsActivitiesEntity.NewsActivities>();
	private LayoutInflater inflater;
	
	private Context context;
	
	public NewsListAdapter(Context context, ArrayList<NewsActivitiesEntity.NewsActivities> newsList){
		this.context = context;
		inflater = LayoutInflater.from(context);

        // A null list is ignored, leaving the empty list the field starts with, so getCount never
        // sees null.
        if (null != newsList){
			this.newsList = newsList;
		}
        
        imageLoader = ImageLoader.getInstance();
        cellOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.bg_jiazaidejia)
				.showImageOnFail(R.drawable.bg_jiazaidejia)
				.showImageOnLoading(R.drawable.bg_jiazaidejia)
				.build();
		headerOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).showImageForEmptyUri(R.drawable.bg_jiazaidejia_2)
				.showImageOnFail(R.drawable.bg_jiazaidejia_2)
				.showImageOnLoading(R.drawable.bg_jiazaidejia_2).build();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list afterwards; a null
	 * argument keeps the current list.
	 */
	public void setNewsList(ArrayList<NewsActivitiesEntity.NewsActivities> newsList){
		if (null != newsList){
			this.newsList = newsList;
		}
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is type 0, the header; every later position is type 1.
		return position == 0 ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		
		NewsActivitiesEntity.NewsActivities items = newsList.get(position);
		int type = getItemViewType(position);
		switch (type) 
		{
			case 0:
				// A recycled convertView for type 0 is always a header layout because the ListView
				// pools views by type.
				if (convertView == null){
					convertView = inflater.inflate(R.layout.item_list_in_news_item_adapter2, null);
				}
				ImageView iv_item_pic2 = ViewCache.get(convertView, R.id.iv_item_pic);
				TextView tv_synopsis = ViewCache.get(convertView, R.id.tv_synopsis);
				tv_synopsis.setText(items.title);
				imageLoader.displayImage(items.homepage_show_pic, iv_item_pic2, headerOptions);
				break;

			case 1:
				if (convertView == null){
					convertView = inflater.inflate(R.layout.item_list_in_news_item_adapter, null);
				}
				TextView tv_text_content = ViewCache.get(convertView, R.id.tv_text_content);
				ImageView iv_pic = ViewCache.get(convertView, R.id.iv_pic);
				// Any exception while binding a cell is swallowed, leaving the row with whatever
				// text and image it held before.
				try{
					tv_text_content.setText(items.synopsis);
					imageLoader.displayImage(items.homepage_show_pic, iv_pic, cellOptions);
				}catch(Exception e){
					
				}
				break;
		}
		
		return convertView;
	}
}
