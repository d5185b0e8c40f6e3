/*
 * Shows a cart line's gifts in a list, one row per gift with its name and quantity.
 */
package com.quamevio.dejiaassistant.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.CarEntity;

import java.util.List;

public class CarItemGiftAdapter extends BaseQuickAdapter {

    public CarItemGiftAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The raw adapter hands each item over as Object, so the list must hold only CarItemGift
        // entries or this cast throws.
        bindGiftItem(helper, (CarEntity.CarItem.CarItemGift) item);
    }

    protected void bindGiftItem(BaseViewHolder helper, CarEntity.CarItem.CarItemGift item) {
        helper.setText(R.id.tv_gift_name, item.gift_name);
        // A quantity of 3 shows as "x3".
        helper.setText(R.id.tv_gift_count, new StringBuilder().append("x").append(item.gift_qty).toString());
    }
}
