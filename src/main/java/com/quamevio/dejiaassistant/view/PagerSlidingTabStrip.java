package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quamevio.dejiaassistant.vpi.TabPageIndicator;

/**
 * Tab strip over a ViewPager; the same widget as TabPageIndicator.
 */
public class PagerSlidingTabStrip extends TabPageIndicator {

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
