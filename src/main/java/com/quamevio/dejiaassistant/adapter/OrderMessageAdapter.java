/*
 * Shows order information entries. Each row shows one OrderInfo's title, processing time and
 * content as they are, with no formatting. The adapter shares the caller's list and has no setter,
 * so a change to that list appears only when the list view redraws.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.OrderInfoEntity;
import com.quamevio.dejiaassistant.entity.OrderInfoEntity.OrderInfo;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.ArrayList;

/**
 * 贴单信息列表
 *
 */
public class OrderMessageAdapter extends BaseAdapter {
    /**
     * This empty list is replaced by the constructor argument, so it never reaches the rows.
     */
    private ArrayList<OrderInfo> items = new ArrayList<OrderInfoEntity.OrderInfo>();
    private Context context;

    public OrderMessageAdapter(Context context, ArrayList<OrderInfo> orderItems) {
        this.context = context;
        // Stored by reference. A null argument makes getCount throw when the list view asks for
        // the count.
        this.items = orderItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_message_adapter, null);
        }

        TextView tv_title = ViewCache.get(convertView, R.id.tv_title);
        TextView tv_time = ViewCache.get(convertView, R.id.tv_time);
        TextView tv_content = ViewCache.get(convertView, R.id.tv_content);
        OrderInfo order = items.get(position);
        tv_title.setText(order.title);
        tv_time.setText(order.process_time);
        tv_content.setText(order.content);
        return convertView;
    }
}
