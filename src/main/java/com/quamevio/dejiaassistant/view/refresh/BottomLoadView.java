/*
 * A centred TextView whose constructor sets 12 dp vertical padding, a text colour and a fixed
 * message saying there is no more data.
 */
package com.quamevio.dejiaassistant.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.quamevio.dejiaassistant.util.ScreenUtil;

/**
 * Footer shown below a list once its last page is loaded.
 */
public class BottomLoadView extends TextView {

	public BottomLoadView(Context context) {
		this(context, null);
	}

	public BottomLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converted to pixels once, and applied to top and bottom only.
		int padding = ScreenUtil.dpToPx(context, 12);
		setPadding(0, padding, 0, padding);
		setGravity(Gravity.CENTER);
		setTextColor(0xff666666);
		setText("没有更多数据了");
	}
}
