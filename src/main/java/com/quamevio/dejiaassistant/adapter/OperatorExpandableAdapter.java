/*
 * Shows zones as groups and their operators as children in an ExpandableListView, and hands the
 * chosen operator back to the calling activity. setItems must be called before any group appears;
 * until then getGroupCount returns 0. A zone with more than one operator gets an arrow icon, and
 * clicking it expands or collapses the zone. A zone with one or no operator gets no arrow, and
 * clicking it picks its first operator. Every pick puts name, msp_id and notice_type into a result
 * intent, sets RESULT_OK and finishes the activity, so the context passed in must be an Activity.
 */
package com.quamevio.dejiaassistant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.OperatorEntity.OperatorItem;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.List;

/**
 * 运营商折叠列表adapter
 *
 */
public class OperatorExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<OperatorItem> items;
	LayoutInflater inflater;
	/**
	 * Kept so that group clicks can expand or collapse groups directly.
	 */
	ExpandableListView listView;



	public OperatorExpandableAdapter(Context context, ExpandableListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	/**
	 * Replaces the list by reference and redraws; the adapter does not copy it.
	 */
	public void setItems(List<OperatorItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups.
		return items != null ? items.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		OperatorItem item = items.get(groupPosition);
		// A zone whose subitems are null counts as having no children.
		return item.subitems != null ? item.subitems.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return 0;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView 不为空时直接复用，减少对象新建
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exad_group_item, null);
		}

		final OperatorItem groupItem = items.get(groupPosition);

		TextView tv_dq = ViewCache.get(convertView, R.id.tv_dq);
		View view = ViewCache.get(convertView, R.id.view_dq);
		tv_dq.setText("" + groupItem.zone_name);
		// 当前地区运营商数据只有一个则直接选中
		if (items.get(groupPosition).subitems != null && items.get(groupPosition).subitems.size() > 1) {
			// The icon shows the expanded state at bind time.
			if (isExpanded)
				tv_dq.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sq, 0);
			else
				tv_dq.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_zk, 0);
			// The listener stores the expanded state from this bind, so each click toggles
			// correctly only when the group view is bound again after every expand or collapse.
			view.setOnClickListener(new GroupToggleListener(groupPosition, isExpanded));
		} else {
			// No arrow is shown. With exactly one operator, a click picks it. With none, the check
			// below makes the click do nothing.
			tv_dq.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != groupItem.subitems && !groupItem.subitems.isEmpty()) {
						String msp_id = groupItem.subitems.get(0).msp_id;
						String notice_type = groupItem.subitems.get(0).notice_type;
						//地区名称
						String name = groupItem.zone_name;
						// Here "name" carries the zone name, while a child pick returns the
						// operator's msp_name.
						Intent intent = new Intent();
						intent.putExtra("name", name);
						intent.putExtra("msp_id", msp_id);
						intent.putExtra("notice_type", notice_type);
						((Activity) context).setResult(Activity.RESULT_OK, intent);
						((Activity) context).finish();
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Handles clicks on a group that has several operators. If the group was expanded at bind time
	 * it collapses, otherwise it expands.
	 */
	class GroupToggleListener implements OnClickListener {

		private int position;

		private boolean expanded;

		public GroupToggleListener(int groupPosition, boolean expanded) {

			this.position = groupPosition;

			this.expanded = expanded;
		}

		@Override
		public void onClick(View v) {

			if (expanded) {

				listView.collapseGroup(position);

			} else {

				// The second argument asks for animated expansion.
				listView.expandGroup(position, true);
			}
		}

	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exad_ch_item, null);
		}

		final TextView name = ViewCache.get(convertView, R.id.tv_yys);
		View view = ViewCache.get(convertView, R.id.view_yys);
		// This assumes subitems is not null, which holds because getChildrenCount returned a count
		// above zero for this group.
		name.setText("" + items.get(groupPosition).subitems.get(childPosition).msp_name);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is read again at click time from the current list, using the positions
				// captured at bind time.
				OperatorItem item = items.get(groupPosition);
				if (null != item.subitems && !item.subitems.isEmpty()) {
					String msp_id = item.subitems.get(childPosition).msp_id;
					String name = item.subitems.get(childPosition).msp_name;
					String notice_type = item.subitems.get(childPosition).notice_type;
					// The result holds the operator's own name, id and notice type, and the
					// activity then closes.
					Intent intent = new Intent();
					intent.putExtra("name", name);
					intent.putExtra("msp_id", msp_id);
					intent.putExtra("notice_type", notice_type);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}

			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Children are not selectable, so picks come only from the click listener on view_yys.
		return false;
	}

}
