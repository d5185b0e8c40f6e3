/*
 * setImagesData replaces all children with one ImageView per URL, up to nine, and hands each view
 * to the shared ImageLoader. Each click reports its captured position. onMeasure and onLayout
 * share cellSize, which splits the padded width into three squares with a fixed gap, so children
 * are measured and placed at the same size.
 */
package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevio.dejiaassistant.util.ScreenUtil;

import java.util.ArrayList;

/**
 * Up to nine images in a grid of three square columns. Tapping an image reports its index.
 */
public class NineGridlayout extends ViewGroup {

	public interface ImageClickListener {
		void onImageClick(int position);
	}

	private static final int COLUMNS = 3;
	private static final int MAX_IMAGES = 9;

	private final int gap;
	private ImageClickListener clickListener;

	public NineGridlayout(Context context) {
		this(context, null);
	}

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = ScreenUtil.dpToPx(context, 4);
	}

	public void setImagesData(ArrayList<String> urls) {
		removeAllViews();
		// URLs after the ninth are ignored, and an empty list leaves the grid with no children.
		for (int i = 0; i < urls.size() && i < MAX_IMAGES; i++) {
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(0xffeeeeee);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onImageClick(position);
					}
				}
			});
			addView(imageView);
			ImageLoader.getInstance().displayImage(urls.get(i), imageView);
		}
	}

	public void setClickListener(ImageClickListener listener) {
		clickListener = listener;
	}

	private int cellSize(int width) {
		// Clamped at zero so that a width narrower than the padding and gaps gives empty cells
		// rather than a negative size. With 320 px, no padding and an 8 px gap, each cell is
		// (320-16)/3 = 101.
		return Math.max((width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		// Ceiling division: 4 images give (4+2)/3 = 2 rows, and 0 images give 0 rows.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// Gaps fall only between rows, hence rows minus one; zero rows give just the padding.
		int height = rows * cell + Math.max(rows - 1, 0) * gap + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
			int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}
