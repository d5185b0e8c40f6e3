/*
 * Shows a coupon list with usable coupons first and every other status moved to the end. The
 * reordering runs in the constructor and again before each refresh. bindView fills the amount,
 * name, description, validity range and status. Text sizes are scaled from the screen width, and
 * colors and background depend on whether the coupon is usable. A split line appears above the
 * first unusable coupon, and this relies on the ordering.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.CardTicketEntity.CardTicketItem;
import com.quamevio.dejiaassistant.util.DateUtils2;
import com.quamevio.dejiaassistant.util.NetworkUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @category 优惠券列表适配器
 */
public class TicketDiscountAdapter extends BaseListAdapter<CardTicketItem> {

    private int screenWidth;
    private float amountTextSize;
    private float smallTextSize;

    public TicketDiscountAdapter(Context context, List<CardTicketItem> items) {
        super(context, items, R.layout.adapter_ticket_discount);
        moveUnusedToEnd();
        screenWidth = NetworkUtil.getScreenWidth(context);

        // Sizes are fractions of the screen width in pixels: a 1080 px wide screen gives 64.8 px
        // for the amount and 43.2 px for name and status.
        amountTextSize = (float) (screenWidth * 0.06);
        smallTextSize = (float) (screenWidth * 0.04);
    }

    /**
     * @category 将无效的优惠券移到最后
     */
    public void moveUnusedToEnd() {
        // Reorders the base class's items list in place. A null or empty list is left untouched.
        if (items != null && items.size() > 0) {
            List<CardTicketItem> unUsedList = new ArrayList<CardTicketItem>();
            // Walks backwards so that each removal only shifts indices already visited. Each moved
            // item is inserted at the front, so the moved items keep their original order:
            // [A0, B1, C0, D2] becomes [A0, C0, B1, D2].
            for (int i = items.size() - 1; i >= 0; i--) {
                CardTicketItem m = items.get(i);
                // Only status "0" counts as usable. Any other value, null included, moves the
                // coupon to the end.
                if (!"0".equals(m.coupon_status)) {
                    unUsedList.add(0, m);
                    items.remove(i);
                }
            }
            if (unUsedList.size() > 0) {
                items.addAll(unUsedList);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Reordering before the base refresh means rows are redrawn from the sorted list, which
        // the split line logic in bindView depends on.
        moveUnusedToEnd();
        super.notifyDataSetChanged();
    }

    @Override
    public void initHolder(ViewHolder holder) {
        holder.cacheView(R.id.ll_container);
        holder.cacheView(R.id.tv_amount);
        holder.cacheView(R.id.tv_valid_date);
        holder.cacheView(R.id.tv_status);
        holder.cacheView(R.id.tv_name);
        holder.cacheView(R.id.tv_tip);

        /* 分割线 */
        holder.cacheView(R.id.ll_split_line);

        /* 描述 */
        holder.cacheView(R.id.tv_miaosu);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        CardTicketItem entity = getItem(position);

        /* ##使用提示 */
        TextView tvTip = holder.getTextView(R.id.tv_tip);
        // A value of "0" hides the tip. Any other value, for example "100", shows "满¥100可使用".
        if ("0".equals(entity.use_tips)) {
            tvTip.setVisibility(View.GONE);
        } else {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText("满¥" + entity.use_tips + "可使用");
        }

        /* 金额 */
        TextView tvAmount = holder.getTextView(R.id.tv_amount);
        // Type "1" shows the amount with a yuan sign. Type "3" treats the amount as a fraction and
        // multiplies it by ten, so "0.85" becomes "8.5折" and "0.8" becomes "8.0折" via doubleValue.
        // Any other type shows nothing. For type "3", coupon_amount must be a numeric string for
        // the BigDecimal constructor.
        if (TextUtils.equals(entity.coupon_type, "1")) {
            tvAmount.setText("￥" + entity.coupon_amount);
        } else if (TextUtils.equals(entity.coupon_type, "3")) { // 折扣
            BigDecimal big = new BigDecimal(entity.coupon_amount);
            tvAmount.setText(big.multiply(new BigDecimal("10")).doubleValue() + "折");
        } else {
            tvAmount.setText("");
        }
        tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, amountTextSize);

        /* 优惠券名称 */
        TextView tvName = holder.getTextView(R.id.tv_name);
        tvName.setText(entity.coupon_name);

        /* 有效日期 */
        TextView tvDate = holder.getTextView(R.id.tv_valid_date);

        /* 优惠券描述 */
        TextView miaoshu = holder.getTextView(R.id.tv_miaosu);
        miaoshu.setText("" + entity.coupon_describe);

        /* 起始日期 */
        String start = "";
        // A failed parse leaves start empty, so the range then reads "-" followed by the end date.
        Date dstart = DateUtils2.parseDateTime(entity.valid_start_time);
        if (dstart != null) {
            start = DateUtils2.formatChineseDate(dstart.getTime());
        }

        /* 结束日期 */
        String end = "";
        Date dend = DateUtils2.parseDateTime(entity.valid_end_time);
        if (dend != null) {
            end = DateUtils2.formatChineseDate(dend.getTime());
        }

        /* 如果结束日期是公元四千多年 */
        if (end.startsWith("4712")) {
            end = "永久有效";
            tvDate.setText(end);
        } else {
            tvDate.setText(start + "-" + end);
        }

        /* 优惠券状态 */
        TextView tvStatus = holder.getTextView(R.id.tv_status);
        tvStatus.setText(CardTicketItem.getStatusDesc(entity.coupon_status));

        /* 设置按照比例计算出来的字体 */
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);

        /* 布局容器 */
        LinearLayout ll_container = (LinearLayout) holder.getView(R.id.ll_container);

        /* 第一个分割线 */
        View llSplitLine = holder.getView(R.id.ll_split_line);
        // Reset to hidden on every bind so a recycled row never keeps a line it showed before. The
        // branches below only turn it on.
        llSplitLine.setVisibility(View.GONE);

        // 根据优惠券状态设置颜色
        if (!"0".equals(entity.coupon_status)) {
            // 已失效颜色是灰色
            tvStatus.setTextColor(context.getResources().getColor(R.color.gray_2));
            tvName.setTextColor(context.getResources().getColor(R.color.gray_2));
            tvDate.setTextColor(context.getResources().getColor(R.color.gray_2));
            ll_container.setBackgroundResource(R.drawable.youhuiquan_bg_shixiao);

            if (position == 0) { // 第一个是失效的，直接显示
                llSplitLine.setVisibility(View.VISIBLE);
            } else {
                // 因为优惠券已经排序过了（失效的在最后面）
                // 所以只需要判断上一个优惠券是有效的，才显示这根分割线
                CardTicketItem lastEntity = getItem(position - 1);
                if ("0".equals(lastEntity.coupon_status)) { // 上一个是有效的
                    llSplitLine.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Both branches set all three colors and the background, so a row recycled from the
            // other state is fully restored.
            tvStatus.setTextColor(context.getResources().getColor(R.color.bg_blue_normal));
            tvName.setTextColor(context.getResources().getColor(R.color.bg_blue_normal));
            tvDate.setTextColor(context.getResources().getColor(R.color.bg_gray_4));
            ll_container.setBackgroundResource(R.drawable.youhuiquan_bg);
        }
    }
}
