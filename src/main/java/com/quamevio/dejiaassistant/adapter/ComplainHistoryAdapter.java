/*
 * Renders complaint history rows through BaseListAdapter's holder pattern: initHolder caches each
 * row's views once, and bindView fills them for a position. The evaluate button carries its row
 * position as a tag. onClick reads that tag back and opens ComplainPingjiaActivity for that
 * complaint with the value 3. A dot marks complaints for which ComplainCache.hasComplain returns
 * true.
 */
package com.quamevio.dejiaassistant.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.ComplainPingjiaActivity;
import com.quamevio.dejiaassistant.entity.ComplainHistoryEntity.ComplainHistoryBean;
import com.quamevio.dejiaassistant.storage.ComplainCache;
import com.quamevio.dejiaassistant.util.Logger;

import java.util.List;

public class ComplainHistoryAdapter extends BaseListAdapter<ComplainHistoryBean> implements View.OnClickListener {

    public ComplainHistoryAdapter(Context context, List<ComplainHistoryBean> mItems) {
        super(context, mItems, R.layout.adapter_complain_history);
    }

    @Override
    public void initHolder(ViewHolder holder) {
        holder.cacheView(R.id.view_space);
        holder.cacheView(R.id.tv_complain_type);
        holder.cacheView(R.id.tv_deal_status);
        holder.cacheView(R.id.tv_time);
        holder.cacheView(R.id.tv_desc);
        holder.cacheView(R.id.tv_pingjia);
        holder.cacheView(R.id.tv_yipingjia);
        holder.cacheView(R.id.view_tip_dot);
        // The adapter itself is the one listener for every row's evaluate button; the row is
        // identified by the tag set in bindView.
        holder.getView(R.id.tv_pingjia).setOnClickListener(this);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        // Only the first row shows the top spacer; the spacer is hidden explicitly on the other
        // rows because rows are recycled.
        if (position == 0) {
            holder.getView(R.id.view_space).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.view_space).setVisibility(View.GONE);
        }

        ComplainHistoryBean item = getItem(position);
        holder.getTextView(R.id.tv_deal_status).setText(item.complain_deal_status_val);  //处理状态文字
        // Status "1" shows the evaluate button, "2" shows the evaluated label, and any other value
        // hides both.
        if ("1".equals(item.complain_feedback_status)) { //是否评价，1:未评价 2:已评价
            holder.getView(R.id.tv_pingjia).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_yipingjia).setVisibility(View.GONE);
            // The tag is refreshed only in this branch, which is the only case where the button is
            // visible and can be clicked.
            holder.getView(R.id.tv_pingjia).setTag(position);
        } else if ("2".equals(item.complain_feedback_status)) {
            holder.getView(R.id.tv_pingjia).setVisibility(View.GONE);
            holder.getView(R.id.tv_yipingjia).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_pingjia).setVisibility(View.GONE);
            holder.getView(R.id.tv_yipingjia).setVisibility(View.GONE);
        }
        holder.getTextView(R.id.tv_desc).setText(item.reply_content); //回复内容
        holder.getTextView(R.id.tv_time).setText(item.create_time); //创建时间
        holder.getTextView(R.id.tv_complain_type).setText(item.complain_type);
        View dotView = holder.getView(R.id.view_tip_dot);
        if (ComplainCache.getInstance().hasComplain(item.complain_id)) {
            dotView.setVisibility(View.VISIBLE);
        } else {
            dotView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Logger.logMessage("onClick:" + v.getTag());
        if (v.getTag() != null) {
            // The tag is the boxed Integer set in bindView; the cast unboxes it back to the row
            // index.
            int index = (int) v.getTag();
            ComplainHistoryBean item = getItem(index);
            // Casts context to Activity, so the adapter must be built with an Activity context.
            ComplainPingjiaActivity.start((Activity) context, item.complain_id, 3);
        }
    }
}
