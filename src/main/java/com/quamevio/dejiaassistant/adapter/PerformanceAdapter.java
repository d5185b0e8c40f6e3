/*
 * Shows up to four performance rows, total, unliquidated, added and unconfirmed PV, from one
 * PerFormanceInfo object. Each row has a title and a pair of big and small PV values drawn in that
 * category's colours. A category whose show flag is "N" is replaced by an empty placeholder View,
 * so it takes no visible space. For the unconfirmed row, both of its values must also be empty
 * before it is hidden. Nothing is listed until setPerformanceInfo supplies the data.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.PerFormanceEntity;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ViewCache;

public class PerformanceAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	PerFormanceEntity.PerFormanceInfo info;
	private Resources resources;

	public PerformanceAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
	}

	/**
	 * Setting null makes the count zero and empties the list on the next redraw.
	 */
	public void setPerformanceInfo(PerFormanceEntity.PerFormanceInfo info) {
		this.info = info;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The four categories are fixed, so the count depends only on whether data is present.
		return info == null ? 0 : 4;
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
		// A fresh row is inflated every time and convertView is ignored, so a blank placeholder
		// handed back for reuse is never searched for the child views below.
		View view = inflater.inflate(R.layout.performance_item, null);
		TextView tvTitle = ViewCache.get(view, R.id.tv_title);
		TextView tvLeft = ViewCache.get(view, R.id.tv_pv_left);
		TextView tvRight = ViewCache.get(view, R.id.tv_pv_right);
		View viewLeft = ViewCache.get(view, R.id.view_left);
		View viewRight = ViewCache.get(view, R.id.view_right);
		// Positions map to categories as 0 total, 1 unliquidated, 2 added and 3 unconfirmed; only
		// rows 1 to 3 colour the left and right bar views.
		switch (position) {
		case 0:
			view.setVisibility(View.VISIBLE);
			tvTitle.setText(info.total_pv_name);
			tvTitle.setTextColor(resources.getColor(R.color.perf_0_l));
			tvLeft.setTextColor(resources.getColor(R.color.perf_0_l));
			tvRight.setTextColor(resources.getColor(R.color.perf_0_l));
			// Each value is shown as "PV值:" followed by the raw string, so a null field prints as
			// "null".
			tvLeft.setText(String.format("PV值:%s", info.big_total_pv));
			tvRight.setText(String.format("PV值:%s", info.small_total_pv));
			// When hidden, the filled row is discarded and a bare View is returned in its place.
			if (!StringUtil.isEmpty(info.is_show_total_pv) && info.is_show_total_pv.equals("N")) {
				view = new View(context);
			}
			break;
		case 1:
			view.setVisibility(View.VISIBLE);
			tvTitle.setText(info.unliquidated_pv_name);
			tvTitle.setTextColor(resources.getColor(R.color.perf_3_l));
			viewLeft.setBackgroundColor(resources.getColor(R.color.perf_3_l));
			viewRight.setBackgroundColor(resources.getColor(R.color.perf_3_r));
			tvLeft.setTextColor(resources.getColor(R.color.perf_3_l));
			tvRight.setTextColor(resources.getColor(R.color.perf_3_l));
			tvLeft.setText(String.format("PV值:%s", info.big_unliquidated_pv));
			tvRight.setText(String.format("PV值:%s", info.small_unliquidated_pv));
			if (!StringUtil.isEmpty(info.is_show_unliquidated_pv) && info.is_show_unliquidated_pv.equals("N")) {
				view = new View(context);
			}
			break;
		case 2:
			view.setVisibility(View.VISIBLE);
			tvTitle.setText(info.add_pv_name);
			tvTitle.setTextColor(resources.getColor(R.color.perf_1_l));
			viewLeft.setBackgroundColor(resources.getColor(R.color.perf_1_l));
			viewRight.setBackgroundColor(resources.getColor(R.color.perf_1_r));
			tvLeft.setTextColor(resources.getColor(R.color.perf_1_l));
			tvRight.setTextColor(resources.getColor(R.color.perf_1_l));
			tvLeft.setText(String.format("PV值:%s", info.big_add_pv));
			tvRight.setText(String.format("PV值:%s", info.small_add_pv));
			if (!StringUtil.isEmpty(info.is_show_add_pv) && info.is_show_add_pv.equals("N")) {
				view = new View(context);
			}
			break;
		case 3:
			view.setVisibility(View.VISIBLE);
			tvTitle.setText(info.unconfirmed_pv_name);
			tvTitle.setTextColor(resources.getColor(R.color.perf_2_l));
			viewLeft.setBackgroundColor(resources.getColor(R.color.perf_2_l));
			viewRight.setBackgroundColor(resources.getColor(R.color.perf_2_r));
			tvLeft.setTextColor(resources.getColor(R.color.perf_2_l));
			tvRight.setTextColor(resources.getColor(R.color.perf_2_l));
			tvLeft.setText(String.format("PV值:%s", info.big_unconfirmed_pv));
			tvRight.setText(String.format("PV值:%s", info.small_unconfirmed_pv));
			// Here the row stays visible whenever either value is present: with the flag "N", big
			// "12" and small empty, the row is still shown.
			if (!StringUtil.isEmpty(info.is_show_unconfirmed_pv) && info.is_show_unconfirmed_pv.equals("N")
					&& StringUtil.isEmpty(info.big_unconfirmed_pv) && StringUtil.isEmpty(info.small_unconfirmed_pv)) {
				view = new View(context);
			}
			break;
		}
		return view;
	}

}
