/*
 * A centred TextView whose constructor sets 12 dp vertical padding, a text colour and a fixed
 * message saying loading is in progress.
 */
package com.quamevio.dejiaassistant.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.quamevio.dejiaassistant.util.ScreenUtil;

/**
 * Footer shown while the next page of a list is loading.
 */
public class LoadMoreFooterView extends TextView {

	public LoadMoreFooterView(Context context) {
		this(context, null);
	}

	public LoadMoreFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converted to pixels once, and applied to top and bottom only, as in BottomLoadView.
		int padding = ScreenUtil.dpToPx(context, 12);
		setPadding(0, padding, 0, padding);
		setGravity(Gravity.CENTER);
		setTextColor(0xff666666);
		setText("正在加载...");
	}
}
