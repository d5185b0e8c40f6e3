/*
 * Binds one after-sales service record per list row, showing its service number, its status and
 * the first goods entry it contains. initHolder caches the row's views once per holder, and
 * bindView then fills them for each position.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.bean.ServiceProcessCombined;
import com.quamevio.dejiaassistant.bean.ServiceProcessGoods;
import com.quamevio.dejiaassistant.entity.ServiceProcessListEntity;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceProcessAdapter2 extends BaseListAdapter<ServiceProcessListEntity.ServiceProcessItem> {
    /**
     * Every row uses the adapter_after_sales_progress layout.
     */
    public ServiceProcessAdapter2(Context context, List<ServiceProcessListEntity.ServiceProcessItem> lst) {
        super(context, lst, R.layout.adapter_after_sales_progress);
    }

    @Override
    public void initHolder(ViewHolder holder) {
        // Only these ids are cached, and bindView reads only these views.
        holder.cacheView(R.id.tv_id);
        holder.cacheView(R.id.tv_status);
        holder.cacheView(R.id.iv_goods);
        holder.cacheView(R.id.tv_goods_name);
        holder.cacheView(R.id.tv_goods_specification);
        holder.cacheView(R.id.tv_goods_count);
        holder.cacheView(R.id.tv_order_amount);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {

        // Only one product is shown per record: the first entry of subitems2 if that list has any,
        // otherwise the first entry of subitems1. With both lists empty, the name and count stay
        // null and the price stays empty.
        ServiceProcessListEntity.ServiceProcessItem orderGroup = getItem(position);

        String goods_name = null;
        String attr_item_name = null;
        String apply_count = null;

        holder.getTextView(R.id.tv_id).setText(orderGroup.service_no);
        holder.getTextView(R.id.tv_status).setText(orderGroup.process_status_val);

        List<ServiceProcessGoods> subitems2 = orderGroup.subitems2;
        List<ServiceProcessCombined> subitems1 = orderGroup.subitems1;

        String goodsPic = null;

        String detailType = "";
        String goods_price = "";
        if (subitems2 != null && subitems2.size() > 0) {
            ServiceProcessGoods combined = subitems2.get(0);
            goods_name = combined.goods_name;
            attr_item_name = combined.attr_item_name;
            apply_count = combined.apply_count;
            if (combined.goods_pic != null && combined.goods_pic.size() > 0) {
                goodsPic = combined.goods_pic.get(0);
            }
            detailType = combined.detail_type;
            goods_price = combined.goods_price;
        } else if (subitems1 != null && subitems1.size() > 0) {
            ServiceProcessCombined combined = subitems1.get(0);
            // Bundle entries leave attr_item_name unset, so for them the specification line stays
            // hidden.
            goods_name = combined.combined_name;

            apply_count = combined.combined_count;
            if (combined.combined_pic != null && combined.combined_pic.size() > 0) {
                goodsPic = combined.combined_pic.get(0);
            }
            detailType = combined.detail_type;
            goods_price = combined.combined_price;
        }

        final ImageView goodsSimpleImage = holder.getImageView(R.id.iv_goods);
        // The placeholder is set before loading, so a reused row does not keep an earlier record's
        // picture.
        goodsSimpleImage.setImageResource(R.drawable.ic_empty);
        if (!TextUtils.isEmpty(goodsPic)) {
            final DisplayImageOptions goodsImageOptions = MyApplication.getInstance().getBgImageOptions();
            ImageLoader.getInstance().displayImage(goodsPic,
                    goodsSimpleImage, goodsImageOptions);
        }


        holder.getTextView(R.id.tv_goods_name).setText(goods_name);


        TextView tv_goods_specification = holder.getTextView(R.id.tv_goods_specification);
        // INVISIBLE keeps the line's space when there is no specification.
        if (TextUtils.isEmpty(attr_item_name)) {
            tv_goods_specification.setVisibility(View.INVISIBLE);
        } else {
            tv_goods_specification.setVisibility(View.VISIBLE);
            tv_goods_specification.setText(NetworkUtil.formatSpecification(attr_item_name));
        }
        holder.getTextView(R.id.tv_goods_count).setText("×" + apply_count);


        //detail_type 为 2 时是赠品
        if ("2".equals(detailType)) {
            holder.getTextView(R.id.tv_order_amount).setText("赠品");
        } else {
            // Any other detail type shows the price, with ¥ prefixed even when the price is empty.
            holder.getTextView(R.id.tv_order_amount).setText("¥" + goods_price);
        }

        // This second write replaces the bare service number set at the top, so the row shows it
        // after the 售后单号 label.
        holder.getTextView(R.id.tv_id).setText("售后单号:  " + orderGroup.service_no);
    }

}
