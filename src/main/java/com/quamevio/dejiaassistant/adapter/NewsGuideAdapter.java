/*
 * Lists news groups, one row per group, showing the group's release time above an inner
 * MyListView. That inner list is driven by a NewsActivitiesAdapter2 over the group's subitems. A
 * recycled row reuses the inner adapter already attached and just swaps its list. Each bind sets a
 * new click listener, so a tap opens FastPayActivity with the tapped subitem's URL and a fixed
 * title.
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
import com.quamevio.dejiaassistant.entity.NewsActivitiesEntity;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.quamevio.dejiaassistant.view.MyListView;

import java.util.List;

public class NewsGuideAdapter extends BaseAdapter {
	private List<NewsActivitiesEntity.NewsActivitiesItem> items;
	private Context context;
	private LayoutInflater inflater;

	public NewsGuideAdapter(Context context,
			List<NewsActivitiesEntity.NewsActivitiesItem> objects) {
		this.items = objects;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_user_guide, null);
		}
		final TextView timeNews = (TextView) ViewCache.get(convertView,
				R.id.tv_time_news);
		final MyListView listView = (MyListView) ViewCache.get(convertView,
				R.id.list_view);
		final NewsActivitiesEntity.NewsActivitiesItem item = items
				.get(position);
		timeNews.setText(item.release_time);
		// The cast expects the inner adapter to be unset or a NewsActivitiesAdapter2, and this
		// method only ever sets that type.
		NewsActivitiesAdapter2 adapter = (NewsActivitiesAdapter2) listView
				.getAdapter();
		if (adapter == null || item.subitems == null) {
			listView.setAdapter(new NewsActivitiesAdapter2(context,
					item.subitems));
		} else {
			// A null subitems list gets a new, empty adapter above, as setItems ignores null.
			adapter.setItems(item.subitems);
			adapter.notifyDataSetChanged();
		}
		// Replaced on every bind because it captures this row's item. A recycled row keeping its
		// old listener would open URLs from another group.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The inner position indexes this group's subitems directly. Since the inner
				// adapter shows at most five rows, only the first five subitems are reachable.
				String url =item.subitems.get(position).url;
				context.startActivity(new Intent(context, FastPayActivity.class)
						.putExtra("title", "新手指引")
						.putExtra("url",url));
				Logger.logDebug("xxx", "url=>"+url);
			}
		});
		
		return convertView;
	}
}
