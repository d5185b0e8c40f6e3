/*
 * Shows recharge amounts as rows of their recharge_text in the adapter_recharge_money layout, on
 * top of BaseListAdapter. initHolder registers the single text view with a holder, and bindView
 * reads that view back to set the text of the item at each position.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.RechargeMoneyEntity.RechargeMoneyItem;

import java.util.List;

/**
 * 充值订单金额列表
 *
 */
public class RechargeMoneyAdapter extends BaseListAdapter<RechargeMoneyItem> {


	public RechargeMoneyAdapter(Context context, List<RechargeMoneyItem> items) {
		super(context, items, R.layout.adapter_recharge_money);
	}

	@Override
	public void initHolder(ViewHolder holder) {
		holder.cacheView(R.id.tv_money_text);
	}

	@Override
	public void bindView(ViewHolder holder, int position) {
		TextView tv_money_text = holder.getTextView(R.id.tv_money_text);
		// Despite its name, this is simply the recharge item at this row.
		RechargeMoneyItem groupItem = getItem(position);
		tv_money_text.setText(groupItem.recharge_text);
	}

}
