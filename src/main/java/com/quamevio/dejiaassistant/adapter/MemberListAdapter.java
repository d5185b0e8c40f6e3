/*
 * Feeds an auto-complete dropdown with members, each row showing no and name. MemberFilter copies
 * the current items on its first pass and then matches that copy by prefix of no, swapping items
 * for the result list. setItems drops the copy, so the next pass takes a new one from the new
 * items.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.MemberListEntity.MemberListItem;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员列表自动补全适配器
 */
public class MemberListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Replaced by the filter's result list in publishResults, so after filtering it holds only the
	 * matches.
	 */
	private List<MemberListItem> items = new ArrayList<MemberListItem>();

	private LayoutInflater inflater;

	public MemberListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null argument leaves the adapter empty.
	 */
	public void setItems(List<MemberListItem> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		// Without this reset, later searches would keep matching the old members.
		if (filter != null) {
			filter.allItems = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across filtering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		MemberListItem item = items.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_auto_complete_text, null);
		}
		TextView tv_num_auto_complete = ViewCache.get(convertView, R.id.tv_num_auto_complete);
		TextView tv_name_auto_complete = ViewCache.get(convertView, R.id.tv_name_auto_complete);
		tv_num_auto_complete.setText(item.no);
		tv_name_auto_complete.setText(item.name);
		return convertView;
	}

	private MemberFilter filter;

	/**
	 * Created once and reused, so every search shares the same snapshot.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new MemberFilter();
		}
		return filter;
	}

	/**
	 * 会员列表过滤器
	 */
	private class MemberFilter extends Filter {

		/**
		 * Snapshot of items, taken on the first filter pass and again after each setItems;
		 * every later search runs against this copy.
		 */
		private ArrayList<MemberListItem> allItems;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Filter runs performFiltering off the main thread, so the snapshot is taken there
			// from the current items.
			if (allItems == null) {
				allItems = new ArrayList<MemberListItem>(items);
			}
			if (constraint != null && constraint.length() != 0) {
				// Both the typed text and no are lowercased and compared by prefix: "ab"
				// matches "ab12" and "AB12" but not "xab".
				String lowercase = constraint.toString().toLowerCase();
				ArrayList<MemberListItem> allItems = this.allItems;
				int count = allItems.size();
				ArrayList<MemberListItem> newValues = new ArrayList<MemberListItem>(count);
				for (int i = 0; i < count; i++) {
					MemberListItem memberListItem = allItems.get(i);
					if (memberListItem != null && memberListItem.no != null) {
						if (memberListItem.no.toLowerCase().startsWith(lowercase)) {
							newValues.add(memberListItem);
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			} else {
				// An empty constraint returns the snapshot list itself, so items then points at
				// it.
				results.values = allItems;
				results.count = allItems.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// publishResults runs on the main thread. An empty result invalidates the list, and
			// any result notifies a change.
			items = (List<MemberListItem>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
