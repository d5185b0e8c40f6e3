package com.quamevio.dejiaassistant.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh list whose pull at the top loads earlier entries; the caller reads the loading
 * header to keep its place after prepending them.
 */
public class PullToLoadingListView extends PullToRefreshListView {

	public PullToLoadingListView(Context context) {
		this(context, null);
	}

	public PullToLoadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getHeadView() {
		return headerText;
	}
}
