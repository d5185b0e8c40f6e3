package com.quamevio.dejiaassistant.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.quamevio.dejiaassistant.wheel.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker that shows VISIBLE_ITEMS rows of its adapter with the current item in the
 * middle, between two lines. Dragging moves the current item one row per row height dragged;
 * tapping a row reports it to the click listeners. Changes of the current item go to the changing
 * listeners, drags to the scrolling listeners.
 */
public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5;

	private AbstractWheelAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickListener> clickingListeners = new ArrayList<OnWheelClickListener>();
	private final Paint linePaint = new Paint();
	private final int touchSlop;
	private float lastY;
	private float dragDistance;
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		linePaint.setColor(0xffcccccc);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(AbstractWheelAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickListener listener) {
		clickingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Animated, the move also counts as a scroll for the scrolling listeners. */
	public void setCurrentItem(int index, boolean animated) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (index < 0 || index >= count) {
			return;
		}
		if (animated) {
			notifyScrolling(true);
		}
		moveTo(index);
		if (animated) {
			notifyScrolling(false);
		}
	}

	private void moveTo(int index) {
		int old = currentItem;
		currentItem = index;
		rebuild();
		if (old != index) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void notifyScrolling(boolean started) {
		for (OnWheelScrollListener listener : scrollingListeners) {
			if (started) {
				listener.onScrollingStarted(this);
			} else {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** Shows the rows around the current item; rows before the first or after the last item stay empty. */
	private void rebuild() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
			View row = i >= 0 && i < count ? adapter.getItem(i, null, this) : null;
			if (row == null) {
				row = new View(getContext());
			}
			final int index = i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index >= 0 && index < adapter.getItemsCount()) {
						for (OnWheelClickListener listener : clickingListeners) {
							listener.onItemClicked(WheelView.this, index);
						}
					}
				}
			});
			// The rows share the height equally.
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			dragDistance = 0;
		}
		// A move past the slop is a drag of the wheel, not a tap on a row.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastY) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int rowHeight = Math.max(getHeight() / VISIBLE_ITEMS, 1);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragDistance = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				notifyScrolling(true);
			}
			dragDistance += ev.getY() - lastY;
			lastY = ev.getY();
			// Dragging up brings the following items to the middle.
			int steps = (int) (dragDistance / rowHeight);
			if (steps != 0) {
				dragDistance -= steps * rowHeight;
				int count = adapter == null ? 0 : adapter.getItemsCount();
				int target = Math.max(0, Math.min(count - 1, currentItem - steps));
				if (count > 0 && target != currentItem) {
					moveTo(target);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				notifyScrolling(false);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int rowHeight = getHeight() / VISIBLE_ITEMS;
		int top = rowHeight * (VISIBLE_ITEMS / 2);
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, linePaint);
	}
}
