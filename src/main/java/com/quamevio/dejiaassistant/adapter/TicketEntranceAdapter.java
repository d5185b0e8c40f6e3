/*
 * Binds coupons to rows showing shop name, status, coupon number and end date. The head and QR
 * code images are reset to default drawables on every bind. The date reads "有效期至" plus the
 * formatted end date, or "永久有效" when the formatted date begins with "4712".
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.CardTicketEntity.CardTicketItem;
import com.quamevio.dejiaassistant.util.DateUtils2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class TicketEntranceAdapter extends BaseListAdapter<CardTicketItem> {

    public TicketEntranceAdapter(Context context, List<CardTicketItem> items) {
        super(context, items, R.layout.adapter_ticket_entrance);
    }

    @Override
    public void initHolder(ViewHolder holder) {
        holder.cacheView(R.id.civ_head);
        holder.cacheView(R.id.tv_shop_name);
        holder.cacheView(R.id.tv_status);
        holder.cacheView(R.id.iv_qrcode);
        holder.cacheView(R.id.tv_id);
        holder.cacheView(R.id.tv_valid_date);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        CardTicketItem entity = getItem(position);

        /* 设置默认头像 */
        holder.getImageView(R.id.civ_head).setImageResource(R.drawable.ic_empty);

        /* 设置默认二维码 */
        holder.getImageView(R.id.iv_qrcode).setImageResource(R.drawable.icon_qrcode);

        MyApplication.getInstance().getBgImageOptions();
        ImageLoader.getInstance();

        /* 公司图片 */
        if (!TextUtils.isEmpty(entity.company_pic)) {
        }

        /* 二维码 */
        if (!TextUtils.isEmpty(entity.two_code_url)) {
        }

        /* 优惠券状态 */
        TextView tvStatus = holder.getTextView(R.id.tv_status);
        tvStatus.setText(CardTicketItem.getStatusDesc(entity.coupon_status));

        /* 公司名称 */
        TextView tvName = holder.getTextView(R.id.tv_shop_name);
        tvName.setText(entity.company_name);

        /* 优惠券编号 */
        TextView tvCouponNo = holder.getTextView(R.id.tv_id);
        tvCouponNo.setText(entity.coupon_no);

        /* 结束日期 */
        Date endDate = DateUtils2.parseDateTime(entity.valid_end_time);
        String end = "";
        if (endDate != null) {
            end = DateUtils2.formatChineseDate(endDate.getTime());
        }

        /* 如果结束日期是公元四千多年 */
        if (end.startsWith("4712")) {
            holder.getTextView(R.id.tv_valid_date).setText("永久有效");
        } else {
            holder.getTextView(R.id.tv_valid_date).setText("有效期至" + end);
        }
    }
}
