/*
 * Shows salary records as rows of "label:value" lines, one line for each of the five salary parts,
 * the total and the period. Each label comes from the header held by the hosting
 * MyPayrollDetailActivity and each value from the record. The context passed in must therefore be
 * that activity; the cast in getView fails for any other context. setItems swaps the list and
 * triggers a redraw.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyPayrollDetailActivity;
import com.quamevio.dejiaassistant.entity.MyPayrollDetailEntity.MyPayrollDetailItem;
import com.quamevio.dejiaassistant.entity.MyPayrollDetailEntity.MyPayrollHeader;
import com.quamevio.dejiaassistant.util.DateUtils2;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.Date;
import java.util.List;

public class PayrollDetailAdapter extends BaseAdapter {
	private List<MyPayrollDetailItem> items;
	private Context context;

	public PayrollDetailAdapter(Context context, List<MyPayrollDetailItem> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(List<MyPayrollDetailItem> items) {
		this.items = items;
		// The ListView re-reads getCount and getView only after this notification, so a new list
		// without it would not appear.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the adapter can be set before any data arrives.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An index past the end returns null instead of throwing.
		return items != null && items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.salary_item_layout, null);
		}
		// Unlike getCount, this reads the list without a null check, which is fine because getView
		// is only called for positions below a non-zero count.
		MyPayrollDetailItem item = items.get(position);
		TextView tvData = ViewCache.get(convertView, R.id.tv_data);
		TextView tvA = ViewCache.get(convertView, R.id.tv_A);
		TextView tvB = ViewCache.get(convertView, R.id.tv_B);
		TextView tvC = ViewCache.get(convertView, R.id.tv_C);
		TextView tvD = ViewCache.get(convertView, R.id.tv_D);
		TextView tvE = ViewCache.get(convertView, R.id.tv_E);
		TextView tvTotal = ViewCache.get(convertView, R.id.tv_total);

		// The header supplies the column labels, so it has to be set on the activity before rows
		// are drawn.
		MyPayrollHeader header = ((MyPayrollDetailActivity) context).header;

		Date date = DateUtils2.parseDate(item.period);

		// The period string is parsed to a Date and shown through its millisecond value as a day
		// label after the header's period label.
		tvData.setText(header.period + ":" + DateUtils2.formatDayLabel(date.getTime()));
		tvA.setText(header.salary_a + ":" + item.salary_a);
		tvB.setText(header.salary_b + ":" + item.salary_b);
		tvC.setText(header.salary_c + ":" + item.salary_c);
		tvD.setText(header.salary_d + ":" + item.salary_d);
		tvE.setText(header.salary_e + ":" + item.salary_e);
		tvTotal.setText(header.salary_tot + ":" + item.salary_tot);

		return convertView;
	}

}
