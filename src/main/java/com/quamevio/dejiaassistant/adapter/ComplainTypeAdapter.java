/*
 * Feeds an ExpandableListView with complaint types as groups and their sub-types as children.
 * setGroups swaps the data and refreshes; until it is called, the group count is zero. A group row
 * shows an up or down arrow only when its type has sub-types. Group and child rows both manage a
 * divider line so that the list ends without a trailing line. Child dividers are inset, except
 * after a group's last child.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.ComplainTypeEntitiy.ComplainTypeBean;
import com.quamevio.dejiaassistant.entity.ComplainTypeEntitiy.SubComplinBean;

import java.util.List;

/**
 * 投诉类型适配器
 */
public class ComplainTypeAdapter extends BaseExpandableListAdapter {

    List<ComplainTypeBean> groups;
    LayoutInflater inflater;

    /**
     * The inset in pixels for child dividers, read once from activity_horizontal_margin.
     */
    int leftMargin = 0;

    public ComplainTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        leftMargin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
    }

    public void setGroups(List<ComplainTypeBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The list only asks for valid group positions, so groups is non-null here; a null
        // subitems list counts as zero children.
        List<SubComplinBean> subList = groups.get(groupPosition).subitems;
        return subList != null ? subList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // getGroup and getChild return null; the view methods read groups directly instead.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ComplainTypeBean item = groups.get(groupPosition);
        // Rows are recycled, so the icon and divider are set on every path and no state carries
        // over from an earlier row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_complain_type, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.tv_item);
        textView.setText(item.complain_type_name);
        View lineView = convertView.findViewById(R.id.view_line);
        if (item.subitems != null && item.subitems.size() > 0) {
            // The arrow mirrors the expanded state; a type without sub-types gets no drawable at
            // all.
            if (isExpanded) {// 设置右边的图标
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
            }
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The cast relies on this adapter being attached only to an ExpandableListView.
        ExpandableListView listView = (ExpandableListView) parent;
        // The last group shows its divider only while expanded, which separates it from its
        // children. When collapsed, the list ends with no line.
        if (groupPosition == groups.size() - 1) {
            if (listView.isGroupExpanded(groupPosition)) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        } else {
            lineView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // subitems is non-null here because this is only called when getChildrenCount was
        // positive.
        SubComplinBean item = groups.get(groupPosition).subitems.get(childPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_complain_sub_type, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.tv_item);
        textView.setText(item.sub_complain_type_name);
        View lineView = convertView.findViewById(R.id.view_line);
        // In the last group, the final child hides its divider at the bottom of the list, and the
        // other children show an inset one.
        if (groupPosition == groups.size() - 1) {
            if (isLastChild) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
                // The margin is written on every bind because a recycled row may still carry the
                // other value.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineView.getLayoutParams();
                lp.leftMargin = leftMargin;
                lineView.setLayoutParams(lp);
            }
        } else {
            lineView.setVisibility(View.VISIBLE);
            // In other groups, the last child gets a full-width divider marking the group's end.
            // For a group with three children, children 0 and 1 are inset by leftMargin and child
            // 2 spans the full width.
            if (isLastChild) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineView.getLayoutParams();
                lp.leftMargin = 0;
                lineView.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineView.getLayoutParams();
                lp.leftMargin = leftMargin;
                lineView.setLayoutParams(lp);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }
}
