/*
 * Shows images in a grid of square cells sized to fill the screen width, each cell with a delete
 * icon. Every bind stores the row position in the delete icon's tag. A tap reads that tag, asks
 * for confirmation, and on the positive button removes the item at that index and refreshes the
 * grid.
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

public class ImageGridAdapter2 extends BaseListAdapter<String> implements View.OnClickListener{
	int itemSize,margin;
	AbsListView.LayoutParams itemLayoutParams;
	
	public ImageGridAdapter2(Context context, String[] dataArr, int columnCount) {
		super(context, dataArr, R.layout.griditem_addimg);
		
		// The margin is left on both outer edges and between columns. With a 1080 px width, a 32
		// px margin and 3 columns, (1080 - 32*4) / 3 gives 317 px per side, the integer division
		// dropping the remainder.
		margin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		
		/**
		 * 根据列数等来动态计算每个item显示大图的宽度
		 */
		itemSize = (context.getResources().getDisplayMetrics().widthPixels-margin*(columnCount+1))/columnCount;
		Logger.logMessage("imgSize:" + itemSize);
		
		// All cells are the same size, so this one LayoutParams instance is shared by every cell.
		itemLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
	}

	@Override
	public void initHolder(ViewHolder holder) {
		holder.cacheView(R.id.rl_container);
		holder.cacheView(R.id.iv_pic);
		holder.cacheView(R.id.iv_delete);
		holder.getView(R.id.rl_container).setLayoutParams(itemLayoutParams);
		holder.getView(R.id.iv_delete).setOnClickListener(this);
	}

	@Override
	public void bindView(ViewHolder holder, int position) {
		ImageView imgv = holder.getImageView(R.id.iv_pic);
		
        // The image is decoded at the cell size through override, and a failed load shows
        // default_error.
        Glide.with(context).load(items.get(position)).error(R.drawable.default_error).override(itemSize, itemSize)
        .dontAnimate().into(imgv);
        holder.getView(R.id.iv_delete).setTag(position);
	}

	@Override
	public void onClick(View v) {
		// The position is read at tap time from the tag, so it is the position this cell was last
		// bound to.
		final int j = (Integer) v.getTag();
		DialogFactory.getInstance().showMessage(context, null, "确定移除图片？", new DialogCallback() {
			
			@Override
			public void onResult(int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					items.remove(j);
					notifyDataSetChanged();
				}
			}
		});
	}
}
