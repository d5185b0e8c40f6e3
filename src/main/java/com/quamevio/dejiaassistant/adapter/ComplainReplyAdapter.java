/*
 * Lists the replies in a complaint thread, each row with an avatar, nickname, time and content. A
 * reply whose source is "2" shows the signed-in user's avatar and nickname from AppSettings. Any
 * other source gets a fixed system-reply icon and the source label.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.ReplyBean;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ComplainReplyAdapter extends BaseListAdapter<ReplyBean> {

    public ComplainReplyAdapter(Context context, List<ReplyBean> mItems) {
        super(context, mItems, R.layout.adapter_complain_reply);
    }

    @Override
    public void initHolder(ViewHolder holder) {
        holder.cacheView(R.id.riv_head);
        holder.cacheView(R.id.tv_nick);
        holder.cacheView(R.id.tv_time);
        holder.cacheView(R.id.tv_content);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        ReplyBean item = getItem(position);
        RoundedImageView head = (RoundedImageView) holder.getView(R.id.riv_head);
        if ("2".equals(item.complain_reply_source)) { // 回复者类型：2 为当前用户，其他显示系统回复头像
            // The default avatar serves as both placeholder and error image; dontAnimate turns off
            // Glide's transition.
            Glide.with(context)
                    .load(AppSettings.getInstance().getUserInfo().getAvatarUrl())
                    .placeholder(R.drawable.ease_default_avatar)
                    .error(R.drawable.ease_default_avatar)
                    .dontAnimate()
                    .into(head);
            String myNick = AppSettings.getInstance().getUserInfo().getNickName();
            // Falls back to the source label when the user has no nickname.
            if (StringUtil.isEmpty(myNick)) {
                holder.getTextView(R.id.tv_nick).setText(item.complain_reply_source_val);
            } else {
                holder.getTextView(R.id.tv_nick).setText(myNick);
            }
        } else {
            // The bundled icon also loads through Glide, so a recycled view's earlier avatar
            // request is replaced rather than finishing later into this row.
            Glide.with(context)
                    .load(R.drawable.icon_head_complain_sys_reply)
                    .dontAnimate()
                    .into(head);
            holder.getTextView(R.id.tv_nick).setText(item.complain_reply_source_val);
        }
        holder.getTextView(R.id.tv_time).setText(item.reply_time);
        holder.getTextView(R.id.tv_content).setText(item.reply_content);
    }
}
