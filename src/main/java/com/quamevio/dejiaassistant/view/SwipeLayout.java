/*
 * Lays its children in a row, the first at the row's full width, and reveals the rest by scrolling
 * the whole group rather than moving children. Swiping starts only after prepare:
 * onInterceptTouchEvent takes over a gesture once it moves sideways past the touch slop, and
 * onTouchEvent tracks the finger between zero and the actions' width and snaps on release. A
 * static field shared by every instance records the open row, so opening one row closes the
 * previous one.
 */
package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * List row whose first child fills the row and whose other children (the actions, e.g. delete)
 * lie beyond its right edge. Once prepared, a drag to the left reveals the actions; on release
 * the row snaps open if more than half of them show, else closed. Only one row is open at a time.
 */
public class SwipeLayout extends ViewGroup {

	private static SwipeLayout openLayout;

	private final int touchSlop;
	private boolean swipeEnabled;
	private boolean dragging;
	private float downX;
	private float lastX;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Closes the row and lets it swipe. */
	public static void prepare(SwipeLayout layout) {
		layout.swipeEnabled = true;
		close(layout);
	}

	public static void close(SwipeLayout layout) {
		layout.scrollTo(0, 0);
		if (openLayout == layout) {
			openLayout = null;
		}
	}

	/**
	 * Total width of the children after the first, which is also the largest allowed scroll.
	 */
	private int actionsWidth() {
		int width = 0;
		for (int i = 1; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		return width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A 360 px row with actions of 80 and 100 px places them at 360–440 and 440–540.
			child.layout(left, 0, left + child.getMeasuredWidth(), b - t);
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			// Only horizontal travel from the down point counts, and once past the slop the parent
			// stops intercepting for the rest of the gesture.
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swipeEnabled) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving left raises the scroll: at scroll 20, a finger going from 200 to 150 gives
			// 70, which is then clamped.
			int x = (int) (getScrollX() + lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(actionsWidth(), x)), 0);
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With 180 px of actions, a scroll of 91 opens the row (182 > 180) and a scroll of 90
			// closes it.
			if (getScrollX() * 2 > actionsWidth()) {
				if (openLayout != null && openLayout != this) {
					close(openLayout);
				}
				scrollTo(actionsWidth(), 0);
				openLayout = this;
			} else {
				close(this);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
