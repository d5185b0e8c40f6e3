/*
 * Backs a single-choice list of combo packages. The caller supplies the list through the
 * constructor or setCombos, marks a row with setSelectedPosition, and reads the chosen combo's
 * number and level name back through the getters. Besides the list, the only state is
 * selectedPosition, where -1 means nothing is chosen. Every change to either one calls
 * notifyDataSetChanged so the rows redraw their check marks.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.CombineListEntity.CombineInfo;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐适配器
 * 
 */
public class CombineListAdapter extends BaseAdapter {

	private Context context;
	private List<CombineInfo> combos = new ArrayList<CombineInfo>();
	/**
	 * -1 means no row is selected, and the selected-combo getters test for exactly this value.
	 */
	private int selectedPosition = -1;

	public CombineListAdapter(Context context, List<CombineInfo> combos) {
		this.context = context;
		setCombos(combos);
	}

	/**
	 * Replacing the list always drops the old selection, because an index into the previous list
	 * would point at an unrelated combo in the new one.
	 */
	public void setCombos(List<CombineInfo> combos) {
		this.combos = combos;
		clearSelection();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		if (combos == null) {
			return 0;
		} else {
			return combos.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return combos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_item_adater_item, null);
		}
		CombineInfo packageInfo = combos.get(position);
		TextView tv_name = ViewCache.get(convertView, R.id.tv_name);
		tv_name.setText("" + packageInfo.combo_name);
		TextView tvState = ViewCache.get(convertView, R.id.tv_state);
		ImageView iv_check = ViewCache.get(convertView, R.id.iv_check);
		// Only the selected row shows the checked drawable and, when it has one, its introduction.
		// Every other row resets the check and hides the text, which matters because rows are
		// reused.
		if (position == selectedPosition) {
			iv_check.setImageResource(R.drawable.car_check);
			if (!TextUtils.isEmpty(packageInfo.combo_introduction)) {
				tvState.setText(packageInfo.combo_introduction);
				tvState.setVisibility(View.VISIBLE);
			} else {
				tvState.setText("");
				tvState.setVisibility(View.GONE);
			}
		} else {
			iv_check.setImageResource(R.drawable.car_check_n);
			tvState.setText("");
			tvState.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void clearSelection() {
		setSelectedPosition(-1);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Returns "" rather than null when nothing is selected.
	 */
	public String getSelectedComboNo() {
		return -1 == selectedPosition ? "" : combos.get(selectedPosition).combo_no;
	}

	public String getSelectedLevelName() {
		return -1 == selectedPosition ? "" : combos.get(selectedPosition).level_name;
	}
}
