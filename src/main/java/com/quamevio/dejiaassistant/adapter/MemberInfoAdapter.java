package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.MemberInfoEntity;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.ArrayList;

/**
 * 我的会员
 */
public class MemberInfoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MemberInfoEntity.MemberInfoItem> memberItems = new ArrayList<MemberInfoEntity.MemberInfoItem>();

	public MemberInfoAdapter(Context context,
			ArrayList<MemberInfoEntity.MemberInfoItem> memberInfoItems) {
		this.context = context;
		if (memberInfoItems != null) {
			memberItems = memberInfoItems;
		}
	}

	@Override
	public int getCount() {
		return memberItems == null ? 0 : memberItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return memberItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_member, null);
		}

		TextView tv_username = ViewCache.get(convertView, R.id.tv_username);
		TextView tv_product_id = ViewCache.get(convertView, R.id.tv_product_id);
		TextView tv_id = ViewCache.get(convertView, R.id.tv_id);
		TextView tv_level = ViewCache.get(convertView, R.id.tv_level);
		TextView tv_pv = ViewCache.get(convertView, R.id.tv_pv);
		TextView tv_ze = ViewCache.get(convertView, R.id.tv_ze);

		MemberInfoEntity.MemberInfoItem memberInfoItem = memberItems.get(position);
		tv_username.setText(memberInfoItem.name);
		tv_product_id.setText(memberInfoItem.order_no);
		tv_id.setText(memberInfoItem.no);
		tv_pv.setText("" + memberInfoItem.reg_pv);
		tv_ze.setText("" + memberInfoItem.raw_price);

		if (TextUtils.isEmpty(memberInfoItem.user_level_val)) {
			tv_level.setVisibility(View.INVISIBLE);
		}else {
			tv_level.setVisibility(View.VISIBLE);
			tv_level.setText(memberInfoItem.user_level_val);
		}
		return convertView;
	}

}
