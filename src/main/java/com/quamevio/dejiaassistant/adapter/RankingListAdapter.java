/*
 * Lays out ranking entries as square cells sized from the screen width, each with an avatar, a
 * nickname, an ID and a rank badge. The constructor computes the cell size, text sizes and layout
 * parameter objects once. getView sets these same objects on every row it binds. It then picks a
 * badge image and a name background by rank. Ranks "1" to "3" have their own images and hide the
 * number label; any other rank shows its number over a common badge. Avatars load through the
 * ImageLoader singleton, with the default avatar as placeholder.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.entity.RankingListEntity.RankingItem;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.ViewCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 排行榜列表
 * 
 */
public class RankingListAdapter extends BaseAdapter {

    private List<RankingItem> items;
    private DisplayImageOptions imageOptions;
    private LayoutInflater inflater;
    private int itemSize;
    private float titleTextSize;
    private float nameTextSize;

    public RankingListAdapter(Context context, List<RankingItem> items) {
        this.items = items;
        // The default avatar is shown while loading, for an empty URI and on failure. Results are
        // cached in memory and on disk, EXIF orientation is applied, and RGB_565 uses two bytes
        // per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar_1).showImageForEmptyUri(R.drawable.default_avatar_1)
                .showImageOnFail(R.drawable.default_avatar_1).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        inflater = LayoutInflater.from(context);

        int screenWidth = NetworkUtil.getScreenWidth(context);
        // For a 1080 px screen, 1080 / 3.3 = 327.27, truncated to 327 px per cell.
        itemSize = (int) (screenWidth * 1.0 / 3.3);
        // Text sizes are a tenth and a ninth of the cell: 32.7 px and 36.33 px for a 327 px cell.
        titleTextSize = (float) (itemSize * 1.0 / 10);
        nameTextSize = (float) (itemSize * 1.0 / 9);

        headLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The avatar is two thirds of the cell plus 7 px: 327 / 3 * 2 = 218, plus 7, gives 225 px
        // square.
        headLayoutParams.height = (int) (itemSize * 1.0 / 3 * 2 + 7);
        headLayoutParams.width = (int) (itemSize * 1.0 / 3 * 2 + 7);
        headLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The content area is square, one cell on each side.
        contentLayoutParams.height = itemSize;
        contentLayoutParams.width = itemSize;

        nameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // For a 327 px cell, the name box is 65 px high (327 / 5.0 = 65.4) and 236 px wide (327 /
        // 1.38 = 236.96), both truncated.
        nameLayoutParams.height = (int) (itemSize / 5.0);
        nameLayoutParams.width = (int) (itemSize / 1.38);

    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_ranking_list_2, null);
        }
        RankingItem item = items.get(position);

        final View rl_content = ViewCache.get(convertView, R.id.rl_content);
        // Applied on every bind so that newly inflated and recycled rows get the same computed
        // size.
        rl_content.setLayoutParams(contentLayoutParams);

        final ImageView iv_head = ViewCache.get(convertView, R.id.iv_head);
        iv_head.setLayoutParams(headLayoutParams);
        // No listener is passed, so loading, empty-URI and failure states show the placeholders
        // from imageOptions.
        ImageLoader.getInstance().displayImage(item.user_pic, iv_head, imageOptions);

        View layout = ViewCache.get(convertView, R.id.rl_no_ranking);
        TextView tvNo = ViewCache.get(convertView, R.id.tv_no_ranking);
        // COMPLEX_UNIT_PX keeps the text size tied to the pixel-based cell size instead of being
        // scaled as sp.
        tvNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        TextView tvName = ViewCache.get(convertView, R.id.tv_name);
        tvName.setLayoutParams(nameLayoutParams);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        tvName.setText(item.nick_name);

        TextView tvID = ViewCache.get(convertView, R.id.tv_id);
        tvID.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        tvID.setText("ID：" + item.no);

        ImageView iv = ViewCache.get(convertView, R.id.iv_bg);
        // seq is compared as text, so only exactly "1", "2" or "3" get the top badges; a value
        // like "01" falls through to the generic badge with its number shown.
        if ("1".equals(item.seq)) {
            // INVISIBLE hides the number label but keeps its space, so the cell layout does not
            // shift between top and other ranks.
            layout.setVisibility(View.INVISIBLE);
            iv.setImageResource(R.drawable.no1);
            tvName.setBackgroundResource(R.drawable.no1_name_bg);
        } else if ("2".equals(item.seq)) {
            layout.setVisibility(View.INVISIBLE);
            iv.setImageResource(R.drawable.no2);
            tvName.setBackgroundResource(R.drawable.no2_name_bg);
        } else if ("3".equals(item.seq)) {
            layout.setVisibility(View.INVISIBLE);
            iv.setImageResource(R.drawable.no3);
            tvName.setBackgroundResource(R.drawable.no3_name_bg);
        } else {
            layout.setVisibility(View.VISIBLE);
            // The number is set only in this branch; the top-rank branches hide the label instead
            // of clearing it.
            tvNo.setText("" + item.seq);
            iv.setImageResource(R.drawable.no4);
            tvName.setBackgroundResource(R.drawable.no4_name_bg);
        }
        return convertView;
    }

    /**
     * Assigned once in the constructor; the same instances are set on every row.
     */
    public LinearLayout.LayoutParams contentLayoutParams;
    public LinearLayout.LayoutParams nameLayoutParams;
    public RelativeLayout.LayoutParams headLayoutParams;
}
