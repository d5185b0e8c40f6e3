/*
 * Shows a list of ChooseOrderItem orders, each row with an order number, consignee, PV, amount and
 * a check image reflecting isCheck. The adapter keeps the caller's list by reference, so getItems
 * returns that same list. Changing isCheck on an item and then refreshing updates its check image.
 * setItems swaps in a new list and refreshes.
 */
package com.quamevio.dejiaassistant.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ChooseOrderActivity;
import com.quamevio.dejiaassistant.entity.ChooseOrderEntity.ChooseOrderItem;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.List;

public class ChooseOrderAdapter extends BaseAdapter {

	/**
	 * 订单对象
	 */
	private List<ChooseOrderItem> items;

	private ChooseOrderActivity activity;

	/**
	 * 布局加载器
	 */
	private LayoutInflater inflater;

	public ChooseOrderAdapter(ChooseOrderActivity activity,
			List<ChooseOrderItem> items) {
		super();
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * 根据当前传入的position获取订单对象
	 * 
	 * @param position
	 *            当前对象的下标
	 * @return 返回订单对象
	 */
	public ChooseOrderItem getOrderItem(int position) {
		// Throws for an index outside the list; getItem delegates here.
		return items.get(position);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getOrderItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.choose_order_item, null);
		}
		// 初始化
		TextView orderNo = ViewCache.get(view, R.id.tv_order_no);
		ImageView checkBox = ViewCache.get(view, R.id.checkBox);
		TextView username = ViewCache.get(view, R.id.tv_username);
		TextView id = ViewCache.get(view, R.id.tv_id);
		TextView pv = ViewCache.get(view, R.id.tv_pv);
		TextView amount = ViewCache.get(view, R.id.tv_ze);

		// 填充数据
		ChooseOrderItem item = items.get(position);
		// Every text field below is set on both branches, so a recycled row never keeps text from
		// the order it showed before. The order number gets its prefix only when present; a null
		// or empty value clears the view.
		if (!TextUtils.isEmpty(item.order_no)) {
			orderNo.setText("订单号：" + item.order_no);
		} else {
			orderNo.setText("");
		}
		if (!TextUtils.isEmpty(item.consignee)) {
			username.setText(item.consignee);
		} else {
			username.setText("");
		}
		if (!TextUtils.isEmpty(item.pv)) {
			pv.setText(item.pv);
		} else {
			pv.setText("");
		}
		if (!TextUtils.isEmpty(item.amount)) {
			amount.setText(item.amount);
		} else {
			amount.setText("");
		}
		// The check image is chosen on every bind, so toggling isCheck and refreshing is enough to
		// update the row.
		if (item.isCheck) {
			checkBox.setImageResource(R.drawable.car_check);
		} else {
			checkBox.setImageResource(R.drawable.car_check_n);
		}

		return view;
	}

	/**
	 * 设置订单数据并刷新
	 * 
	 * @param items
	 *            订单对象
	 */
	public void setItems(List<ChooseOrderItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public List<ChooseOrderItem> getItems() {
		return items;
	}
}
