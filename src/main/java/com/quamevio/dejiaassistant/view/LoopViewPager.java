package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of a banner that its owner moves on page by page, wrapping from the last page to the
 * first.
 */
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context) {
		super(context);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void scrollToPage(int page, boolean smoothScroll) {
		setCurrentItem(page, smoothScroll);
	}
}
