/*
 * Shows a list of BankItem entries, one BankView per row. The base adapter caches that view once
 * per holder in initHolder, and bindView hands each row its item by position.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.BankEntity.BankItem;
import com.quamevio.dejiaassistant.view.BankView;

import java.util.List;

public class BankAdapter extends BaseListAdapter<BankItem> {

	public BankAdapter(Context context, List<BankItem> mList) {
		// The adapter_bank row layout must contain the bankview id that initHolder caches and
		// bindView reads back.
		super(context, mList, R.layout.adapter_bank);
	}

	@Override
	public void initHolder(ViewHolder holder) {
		holder.cacheView(R.id.bankview);
	}

	@Override
	public void bindView(ViewHolder holder, int position) {
		BankView bankview = (BankView) holder.getView(R.id.bankview);
		BankItem bankItem = getItem(position);
		bankview.setBankItem(bankItem);
	}

}
