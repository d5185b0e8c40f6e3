/*
 * Shows a list of text labels and marks the one at selectedIndex with a checked image; every other
 * row gets the unchecked image. setSelectedIndex redraws the list only when the index actually
 * changes.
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
import com.quamevio.dejiaassistant.util.ViewCache;

public class SelectorItemAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private String[] labels;

	private int selectedIndex;

	public SelectorItemAdapter(Context context, String[] labels, int selectedIndex) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.labels = labels;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	public void setSelectedIndex(int selectedIndex) {
		// Setting the same index again triggers no redraw.
		if (this.selectedIndex != selectedIndex) {
			this.selectedIndex = selectedIndex;
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * setBackground is only available from API 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_selector_arem, null);
		}

		ImageView iv_check = ViewCache.get(convertView, R.id.iv_check);
		TextView tv_text = ViewCache.get(convertView, R.id.tv_text);
		
		tv_text.setText(labels[position]);
		// An index outside the range of labels, such as -1, leaves every row unchecked.
		if(position == selectedIndex){
			iv_check.setBackground(context.getResources().getDrawable(R.drawable.car_check));
		}else{
			iv_check.setBackground(context.getResources().getDrawable(R.drawable.car_check_n));
		}
		
		return convertView;
	}

}
