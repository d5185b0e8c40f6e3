/*
 * Lists orders by their order number only. The adapter keeps its own list and copies into it the
 * items given to the constructor or to setOrders. Later changes to the caller's list therefore
 * don't reach the rows. setOrders replaces the contents and redraws.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.OrderListEntity;
import com.quamevio.dejiaassistant.entity.OrderListEntity.OrderListItem;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.ArrayList;

/**
 * 订单列表Adapter
 *
 */
public class OrderListAdapter2 extends BaseAdapter {
	/**
	 * Created here and never reassigned, so it is never null. A null argument leaves it empty.
	 */
	private ArrayList<OrderListItem> orderItems = new ArrayList<OrderListEntity.OrderListItem>();
	private Context context;

	public OrderListAdapter2(Context context, ArrayList<OrderListItem> orderItems) {
		this.context = context;
		if (orderItems != null) {
			this.orderItems.addAll(orderItems);
		}
	}

	public void setOrders(ArrayList<OrderListItem> orders) {
		// Clearing first makes setOrders replace the rows rather than append to them; null orders
		// leave the list empty.
		orderItems.clear();
		if (orders != null) {
			this.orderItems.addAll(orders);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderItems.size();
	}

	@Override
	public Object getItem(int position) {
		return orderItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list_for_reg, null);
		}

		TextView tv_orderNum = ViewCache.get(convertView, R.id.tv_order_num);

		tv_orderNum.setText(orderItems.get(position).order_no);

		return convertView;
	}
}
