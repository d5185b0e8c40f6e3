/*
 * Shows picked image files in a grid, loading each tile through Glide as a center-cropped square
 * of the d_80dp size. An entry whose fileName is "add_image" is the add tile, and every other
 * entry is a local file. Taps on a tile's delete icon go to onImageClick, which, depending on the
 * position and the list size, either opens the multi-image picker for a result or asks for
 * confirmation before removing the entry. Removal edits the caller's images list and the caller's
 * selectedPaths list at the same index, so both lists must be in the same order.
 */
package com.quamevio.dejiaassistant.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.activity.BaseActivity;
import com.quamevio.dejiaassistant.bean.FileImageInfo;
import com.quamevio.dejiaassistant.dialog.DialogCallback;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.mis.MultiImageSelectorActivity;
import com.quamevio.dejiaassistant.util.ToastUtil;
import com.quamevio.dejiaassistant.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {

    private BaseActivity activity;
    private List<FileImageInfo> images;
    private Dialog dialog;
    private ArrayList<String> selectedPaths;
    /**
     * This adds the one add tile to the limit of five images, so a full grid has six entries.
     */
    private final int columnCount = 1;
    private int imageSize;

    public GridImageAdapter(BaseActivity activity,
                            List<FileImageInfo> images, ArrayList<String> selectedPaths) {
        this.activity = activity;
        this.images = images;
        this.selectedPaths = selectedPaths;

        imageSize = activity.getResources().getDimensionPixelOffset(R.dimen.d_80dp);

    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.griditem_addpic, null);
        }

        ImageView uploadImage = (ImageView) ViewCache.get(view,
                R.id.imageView1);
        ImageView deleteImage = (ImageView) ViewCache.get(view,
                R.id.iv_delete);
        // A new listener is set on each bind, so a recycled view reports the position it shows now
        // rather than its earlier one.
        deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onImageClick(position);
			}
		});

        FileImageInfo imageInfo = images.get(position);

        if ("add_image".equals(imageInfo.fileName)) {
            Glide.with(activity).load(R.drawable.add_image).error(R.drawable.default_error).override(imageSize, imageSize).centerCrop().into(uploadImage);

            deleteImage.setVisibility(View.GONE);
        } else {
            Glide.with(activity).load("file://"+imageInfo.filePath).error(R.drawable.default_error).override(imageSize, imageSize).centerCrop().into(uploadImage);

            deleteImage.setVisibility(View.VISIBLE);
        }
        return view;
    }

    // 图片点击事件处理：最后一项为添加，其余为删除
    private void onImageClick(int position) {

        // With six entries, position 5 only shows the full-grid toast and positions 0 to 4 ask to
        // delete. With three entries, position 2 opens the picker and positions 0 and 1 ask to
        // delete.
        if (this.getCount() == (5 + columnCount)) {
            if (position != this.getCount() - 1) {
                // 删除图片
                showDeleteDialog(position);
            } else {
                ToastUtil.showLong(activity,"图片数量5张已满");

            }
        } else {
            if (position == this.getCount() - 1) {
                // 添加图片

                Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                // whether show camera
                intent.putExtra("show_camera", true);
                // max select image amount
                intent.putExtra("max_select_count", 5);
                // select mode
                intent.putExtra("select_count_mode", 1);
                // The activity receives the picker's result in onActivityResult with request code
                // 1.
                activity.startActivityForResult(intent, 1);

            } else {
                // 删除图片
                showDeleteDialog(position);
            }
        }
    }

    // 删除提示
    private void showDeleteDialog(final int position) {

        dialog = DialogFactory.getInstance().showConfirm(activity, null,
                "确认移除已添加图片吗？", "取消", "确认", new DialogCallback() {

            @Override
            public void onResult(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FileImageInfo deletePath = images.get(position);
                    images.remove(position);
                    // The size check keeps the removal within the bounds of selectedPaths when it
                    // holds fewer paths than the grid has entries.
                    if (selectedPaths != null && selectedPaths.size() > position) {
                        selectedPaths.remove(position);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        // With both cancel routes turned off, the dialog closes only through its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }
}
