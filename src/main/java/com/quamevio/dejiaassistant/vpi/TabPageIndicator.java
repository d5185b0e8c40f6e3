/*
 * setViewPager builds one equal-weight TextView per adapter page in a single LinearLayout and
 * registers the indicator as the pager's page-change listener. Swipes arrive in onPageSelected,
 * which moves the highlight and then forwards to the outside listener; the other two callbacks
 * only forward. selectTab records the index, recolours every tab, scrolls the chosen tab towards
 * the middle and requests a redraw, after which onDraw underlines the tab at that index.
 * setCurrentItem needs setViewPager to have run first.
 */
package com.quamevio.dejiaassistant.vpi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.dejiaassistant.util.ScreenUtil;

/**
 * One tab per page of a ViewPager, titled by the adapter's page titles. Tapping a tab shows its
 * page; the tab of the current page is coloured and underlined. Page changes are passed on to the
 * listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int COLOR_SELECTED = 0xffff6600;
	private static final int COLOR_NORMAL = 0xff333333;

	private final LinearLayout tabLayout;
	private final Paint underlinePaint = new Paint();
	private final int underlineHeight;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int selectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets the weighted tabs stretch across the full width when they would otherwise be
		// narrower than the view.
		setFillViewport(true);
		// Needed for onDraw to paint the underline, since a ViewGroup skips onDraw by default.
		setWillNotDraw(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		underlinePaint.setColor(COLOR_SELECTED);
		underlineHeight = ScreenUtil.dpToPx(context, 2);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// No adapter means no tabs, and the loop never touches the null adapter.
		int count = adapter == null ? 0 : adapter.getCount();
		int padding = ScreenUtil.dpToPx(getContext(), 12);
		for (int i = 0; i < count; i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TabPageIndicator.this.viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(viewPager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		// Also selects the tab directly, so the highlight updates even when the pager reports no
		// change, as for the page already shown.
		selectTab(item);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private void selectTab(int index) {
		selectedIndex = index;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
		}
		View tab = tabLayout.getChildAt(index);
		if (tab != null) {
			// Centres the tab: a tab at left 600 and 200 wide in a 400 px view scrolls to 600 -
			// (400 - 200) / 2 = 500.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An index outside the tabs gives null, so no underline is drawn.
		View tab = tabLayout.getChildAt(selectedIndex);
		if (tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - underlineHeight, tab.getRight(), getHeight(),
					underlinePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
