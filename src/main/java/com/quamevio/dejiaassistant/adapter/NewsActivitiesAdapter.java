/*
 * Binds a list of news and activity groups, where each row shows the group's release time above a
 * nested list of its sub-entries. The nested list is driven by a NewsListAdapter that is created
 * once per row view and then refilled whenever that row is recycled. Tapping a sub-entry opens
 * FastPayActivity with the title, url and id when issue_coupon is "N". It opens GetCouponsActivity
 * when issue_coupon is "Y" and get_type is "1", and does nothing for any other combination.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.GetCouponsActivity;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity.NewsActivities;
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity.NewsActivitiesItem;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.dejiaassistant.view.MyListView;

import java.util.ArrayList;

public class NewsActivitiesAdapter extends BaseAdapter  {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<NewsActivitiesItem> items;
	private String title;

	/**
	 * The title is not shown in the row; it is only forwarded as the "title" extra to
	 * FastPayActivity.
	 */
	public NewsActivitiesAdapter(Context context, ArrayList<NewsActivitiesItem> items, String title) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.title = title;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the inflated layout, so inflation happens only for new
		// rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news_adapter, null);
		}
		TextView tvNewsTime = ViewCache.get(convertView, R.id.tv_time_news);
		MyListView myListView = ViewCache.get(convertView, R.id.list);
		final NewsActivitiesItem item = this.items.get(position);
		tvNewsTime.setText(item.release_time);

		// A recycled row keeps its nested adapter, so only the sub-entry list is swapped and
		// redrawn instead of building a new adapter on every bind.
		NewsListAdapter newsListAdapter = (NewsListAdapter) myListView.getAdapter();
		if (newsListAdapter == null) {
			newsListAdapter = new NewsListAdapter(context, item.subitems);
			myListView.setAdapter(newsListAdapter);
		} else {
			newsListAdapter.setNewsList(item.subitems);
			newsListAdapter.notifyDataSetChanged();
		}
		// The listener is replaced on every bind so it captures the item now shown; keeping the
		// old one would open entries from whatever group the recycled row displayed before.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position is the index within the nested list and shadows the outer row
				// position, so it indexes item.subitems directly.
				NewsActivities sub = item.subitems.get(position);
				if (sub.issue_coupon != null && "N".equals(sub.issue_coupon)) {
					String strType = sub.url;
					Intent intent = new Intent(context, FastPayActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("url", strType);
					intent.putExtra("id", sub.id);
					intent.putExtra("TYPE_NEWS_ACTIVITY", "TYPE_NEWS_ACTIVITY");
					context.startActivity(intent);
				} else if ("Y".equals(sub.issue_coupon) && "1".equals(sub.get_type)) {
					context.startActivity(new Intent(context, GetCouponsActivity.class).putExtra("id", sub.id));
				}
			}
		});

		return convertView;
	}

}
