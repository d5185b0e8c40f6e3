/*
 * Binds wallet transaction records to rows showing a day label, an hour and minute time, the
 * amount, the change type name, and the balance after the change. The record's time string is
 * parsed once per bind, and both date fields come from that one parse.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.bean.WalletDetail;
import com.quamevio.dejiaassistant.util.DateUtils2;

import java.util.Date;
import java.util.List;

public class WalletDetailAdapter extends BaseListAdapter<WalletDetail> {
	/**
	 * Holds the constructor's context for the string resource lookup in bindView.
	 */
	private Context context2;

	public WalletDetailAdapter(Context context, List<WalletDetail> items) {
		super(context, items, R.layout.adapter_wallet_detail);
		this.context2 = context;
	}

	@Override
	public void initHolder(ViewHolder holder) {
		holder.cacheView(R.id.tv_date);
		holder.cacheView(R.id.tv_time);
		holder.cacheView(R.id.tv_money);
		holder.cacheView(R.id.tv_op_type);
		holder.cacheView(R.id.tv_left);
	}

	@Override
	public void bindView(ViewHolder holder, int position) {
		WalletDetail item = getItem(position);
		Date date = DateUtils2.parseDateTime(item.time);
		// Date and time are set only when parsing succeeds. Otherwise they are cleared so a
		// recycled row does not keep its previous date and time text.
		if (date != null) {
			holder.getTextView(R.id.tv_date).setText(
					DateUtils2.formatDayLabel(date.getTime()));
			holder.getTextView(R.id.tv_time).setText(
					DateUtils2.formatHourMinute(date.getTime()));
		} else {
			holder.getTextView(R.id.tv_date).setText("");
			holder.getTextView(R.id.tv_time).setText("");
		}
		// An amount of "12.50" shows as "￥ 12.50".
		holder.getTextView(R.id.tv_money).setText(
				String.format("￥ %s", item.amount));

		holder.getTextView(R.id.tv_op_type).setText(
				String.format("%s", item.change_type_name));
		// The balance goes in as the format argument of the wallet_auto string resource.
		holder.getTextView(R.id.tv_left).setText(
				context2.getString(R.string.wallet_auto, item.aft_amount));
	}

}
