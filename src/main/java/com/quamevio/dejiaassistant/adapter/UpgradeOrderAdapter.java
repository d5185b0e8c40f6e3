/*
 * Shows selectable upgrade orders, each with its order number, PV and a check icon. The icon
 * follows item.check only when a row is bound, so a change to the flag appears after the list
 * refreshes.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.UpgradeAndRegOrderEntity.UpgradeOrderItem;

import java.util.List;

/**
 * @category 升级订单
 */
public class UpgradeOrderAdapter extends BaseListAdapter<UpgradeOrderItem> {

    public UpgradeOrderAdapter(Context context, List<UpgradeOrderItem> items) {
        super(context, items, R.layout.adapter_upgrade_order);
    }

    @Override
    public void initHolder(ViewHolder holder) {
        holder.cacheView(R.id.iv_check);
        holder.cacheView(R.id.tv_orderno);
        holder.cacheView(R.id.tv_pv);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {

        UpgradeOrderItem item = getItem(position);

        /* 订单号 */
        holder.getTextView(R.id.tv_orderno).setText(item.order_no);

        /* PV */
        holder.getTextView(R.id.tv_pv).setText(item.pv);

        /* 选择图标 */
        ImageView iv_check = holder.getImageView(R.id.iv_check);
        // Starts from the unchecked icon and always sets one. This way a recycled row that was
        // checked does not keep the checked image.
        int res = R.drawable.car_check_n;
        if (item.check) {
            res = R.drawable.car_check;
        }
        iv_check.setImageResource(res);
    }

}
