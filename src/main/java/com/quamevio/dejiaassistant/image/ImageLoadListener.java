/*
 * Image loader callbacks that only change the scale type of the ImageView given at construction,
 * never the view passed to each callback.
 */
package com.quamevio.dejiaassistant.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载监听：加载中和加载失败时占位图铺满控件（FIT_XY），图片加载成功后改用给定的缩放方式
 * （默认 CENTER_CROP）。
 */
public class ImageLoadListener extends SimpleImageLoadingListener {

	private final ImageView imageView;
	private final ImageView.ScaleType scaleType;

	public ImageLoadListener(ImageView imageView) {
		this(imageView, ImageView.ScaleType.CENTER_CROP);
	}

	public ImageLoadListener(ImageView imageView, ImageView.ScaleType scaleType) {
		this.imageView = imageView;
		this.scaleType = scaleType;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// A failed load keeps FIT_XY, since onLoadingFailed is not overridden and only a loaded
		// bitmap switches the scale type back.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// An empty uri also completes, with no bitmap; the placeholder then keeps FIT_XY.
		if (loadedImage != null) {
			imageView.setScaleType(scaleType);
		}
	}
}
