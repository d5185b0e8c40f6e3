package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.MarKetEntity;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class MarketAdapter extends BaseAdapter {

	int selectedIndex = -1;

	List<MarKetEntity.MarKetInfo> markets = new ArrayList<MarKetEntity.MarKetInfo>();

	private Context context;

	public MarketAdapter(Context context) {
		this.context = context;
	}

	public String getSelectedMarketId() {
		String mId = null;
		if (selectedIndex != -1) {
			try {
				mId = markets.get(selectedIndex).market_id;
			} catch (Exception e) {
			}
		}
		return mId;
	}

	@Override
	public int getCount() {

		return markets == null ? 0 : markets.size();
	}

	public void setMarkets(List<MarKetEntity.MarKetInfo> markets) {
		this.markets = markets;
		selectedIndex = -1;
		notifyDataSetChanged();
	}

	public void setSelectedIndex(int position) {
		this.selectedIndex = position;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.market_info_item, null);
		}
		TextView tv_text = ViewCache.get(convertView, R.id.tv);
		TextView tv_text2 = ViewCache.get(convertView, R.id.tv_red);
		tv_text.setText("" + markets.get(position).market_name1);
		String market_name2 = markets.get(position).market_name2;
		if(StringUtil.isEmpty(market_name2)){
			tv_text2.setVisibility(View.GONE);
		}else{
			tv_text2.setVisibility(View.VISIBLE);
			tv_text2.setText(market_name2);
			
		}
		ImageView view = ViewCache.get(convertView, R.id.iv);

		if (position == selectedIndex) {
			view.setImageResource(R.drawable.car_check);
		} else {
			view.setImageResource(R.drawable.car_check_n);
		}
		return convertView;
	}

}
