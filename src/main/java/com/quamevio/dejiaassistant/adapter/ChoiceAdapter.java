/*
 * Backs a single-choice list from a fixed string array. It holds one selected index, which starts
 * at 0, and draws the checked image behind that row and the unchecked image behind every other
 * row. Changing the selection through setSelected redraws the list.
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

public class ChoiceAdapter extends BaseAdapter {
	private String[] items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Index of the chosen row. It is not range-checked, so a value outside 0 to length-1 leaves
	 * every row unchecked.
	 */
	private int selected;

	public ChoiceAdapter(Context context, String[] items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.selected = 0;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		// Refreshing only on a real change avoids rebuilding every visible row when the same
		// choice is tapped again.
		if (this.selected != selected) {
			this.selected = selected;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int index) {
		return items[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public View getView(int index, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_dialog, null);
		} else {
			view = convertView;
		}
		ImageView imageView = ViewCache.get(view, R.id.iv_check);
		TextView tv_text = ViewCache.get(view, R.id.tv_text);
		tv_text.setText(items[index]);

		// Both branches set the background because a recycled row would otherwise keep the mark of
		// the row it showed before.
		if (index == selected) {
			imageView.setBackground(context.getResources().getDrawable(
					R.drawable.car_check));
		} else {
			imageView.setBackground(context.getResources().getDrawable(
					R.drawable.car_check_n));
		}
		return view;
	}
}
