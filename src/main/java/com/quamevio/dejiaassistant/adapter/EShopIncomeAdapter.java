/*
 * Binds income rows that show a period date above a container holding one sub-row per table entry.
 * bindView first makes the container's child count equal to the number of tables, either trimming
 * extra children or inflating new ones. It then writes the label, unconfirmed and confirmed values
 * into the children by index, so recycled rows reuse the sub-views they already have.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.EShopIncomeEntity;
import com.quamevio.dejiaassistant.util.Logger;

import java.util.List;

public class EShopIncomeAdapter extends BaseListAdapter<EShopIncomeEntity.EShopIncomeItem> {

	LayoutInflater inflater2;
	public EShopIncomeAdapter(Context context, List<EShopIncomeEntity.EShopIncomeItem> items) {
		super(context, items, R.layout.adapter_eshop_income);
		inflater2 = LayoutInflater.from(context);
	}
	
	@Override
	public void initHolder(ViewHolder holder) {
		// These are the two ids that bindView reads back from the holder.
		holder.cacheView(R.id.tv_date);
		holder.cacheView(R.id.table_container);
	}

	@Override
	public void bindView(ViewHolder holder, int position) {
		EShopIncomeEntity.EShopIncomeItem item = getItem(position);
		holder.getTextView(R.id.tv_date).setText("日期:  " + item.period);
		ViewGroup tableContainer = (ViewGroup)holder.getView(R.id.table_container);
		// With no tables the container is cleared, so a recycled row drops the previous entry's
		// sub-rows.
		if(item.tables == null || item.tables.size() == 0) {
			tableContainer.removeAllViews();
			return;
		}
		// 确保子view的数量正确
		if(tableContainer.getChildCount() == item.tables.size()) {
			Logger.logMessage("刚好可以复用");
		}
		else if(tableContainer.getChildCount() > item.tables.size()) {
			// For example, 5 children and 3 tables remove the child at index 0 twice. Which
			// children are removed does not matter, because every child that stays is refilled
			// below.
			int removeCount = tableContainer.getChildCount() - item.tables.size();
			Logger.logMessage("需要移出" + removeCount + "个");
			for (int i = 0; i < removeCount; i++) {
				tableContainer.removeViewAt(0);
			}
		} else {
			int addCount = item.tables.size() - tableContainer.getChildCount();
			Logger.logMessage("需要添加" + addCount + "个");
			for (int i = 0; i < addCount; i++) {
				inflater2.inflate(R.layout.layout_eshop_income_subitem, tableContainer, true);
			}
		}
		// 新的数据填充到子view中
		int tableCount = item.tables.size();
		for (int i = 0; i < tableCount; i++) {
			ViewGroup subItem = (ViewGroup) tableContainer.getChildAt(i);
			TextView tableView = subItem.findViewById(R.id.tv_table);
			TextView unconfirmView = subItem.findViewById(R.id.tv_unconfirm);
			TextView confirmView = subItem.findViewById(R.id.tv_confirm);
			
			tableView.setText(item.tables.get(i).label);
			unconfirmView.setText(item.tables.get(i).unconfirm);
			confirmView.setText(item.tables.get(i).confirm);
		}
	}

}
