/*
 * Drives a grid for picking local images. Each chosen file path is shown as a square thumbnail
 * with a delete button, and an add tile is appended until maxCount images are chosen. The grid's
 * span count fixes the thumbnail size once in the constructor. Deleting asks for confirmation
 * through DialogFactory, then removes the path from the shared items list and redraws the grid.
 */
package com.quamevio.dejiaassistant.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.util.Logger;

import java.util.List;

/**
 * 选择图片列表
 */
public class ImageGridAdapter extends BaseListAdapter<String> implements View.OnClickListener {
    int maxCount;
    int horizontalMargin;//水平外间隔
    int imageSize;
    AbsListView.LayoutParams itemLayoutParams;

    public ImageGridAdapter(Context context, List<String> items, int spanCount, int maxCount) {
        super(context, items, R.layout.griditem_addimg);
        this.maxCount = maxCount;
        horizontalMargin = context.getResources()
                .getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // The screen width, minus one margin per gap (spanCount + 1), is split evenly. With a
        // 1080-pixel screen, a 32-pixel margin and 4 columns, that gives (1080 - 160) / 4 = 230
        // pixels.
        imageSize = (context.getResources().getDisplayMetrics().widthPixels - horizontalMargin * (spanCount + 1)) / spanCount;

        Logger.logMessage("imgSize:" + imageSize);
        itemLayoutParams = new AbsListView.LayoutParams(imageSize, imageSize);
    }

    @Override
    public int getCount() {
        // At maxCount the add tile disappears. Otherwise one add tile follows the images, and an
        // empty or null list shows only that tile.
        if (items != null && items.size() == maxCount){//已达到最大
            return maxCount;
        }else if(items != null && items.size() > 0){//如果最少有一张以上
            return items.size() + 1;
        }else{//当图片没有时
            return 1;
        }
    }


    @Override
    public void initHolder(ViewHolder holder) {
        holder.cacheView(R.id.rl_container);
        holder.cacheView(R.id.iv_pic);
        holder.cacheView(R.id.iv_delete);

        // Every delete button shares this adapter as its listener, so the row is identified by the
        // tag set in bindView.
        holder.getView(R.id.rl_container).setLayoutParams(itemLayoutParams);//指定每个item大小
        holder.getView(R.id.iv_delete).setOnClickListener(this);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        ImageView ivPic = holder.getImageView(R.id.iv_pic);
        ImageView ivDelete = holder.getImageView(R.id.iv_delete);
        // These branches mirror getCount. When the list is full, every cell is an image. Otherwise
        // the cell at index items.size() is the add tile with its delete button hidden, and
        // earlier cells are images. Paths are loaded as file URIs, resized to imageSize, with an
        // error drawable on failure.
        if (items != null && items.size() == maxCount){//已达到最大，显示所有图片，并且都具有删除按钮的功能
            String uri = items.get(position);
            ivDelete.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load("file://"+uri)
                    .error(R.drawable.default_error)
                    .override(imageSize, imageSize)
                    .dontAnimate()
                    .into(ivPic);

        }else if(items == null || position == items.size()){//没有达到最大
            ivPic.setImageResource(R.drawable.add_image);
            ivDelete.setVisibility(View.GONE);

        }else{//未超过最大值
            String uri = items.get(position);
            ivDelete.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load("file://"+uri)
                    .error(R.drawable.default_error)
                    .override(imageSize, imageSize)
                    .dontAnimate()
                    .into(ivPic);
        }

        // The tag is set on every bind so a recycled delete button always carries its current
        // position.
        ivDelete.setTag(position); //设置标签，供删除所用
    }

    @Override
    public void onClick(View v) {
        // The item is removed only on the positive button, using the position captured when the
        // button was clicked.
        final int position  = (int)v.getTag();
        DialogFactory.getInstance().showMessage(context, null, "确定移除图片？", new DialogCallback() {

            @Override
            public void onResult(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE){
                    items.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
    }
}
