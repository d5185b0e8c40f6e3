/*
 * Stand-in for the card-swipe view of the fling/swipe widget library (no registry serves it): it
 * shows the adapter's first item as a card; dragged past a quarter of its width (or flung), the card
 * leaves to the left or right, the listener removes it from the adapter and hears which side it
 * left by; a shorter drag puts it back. onScroll reports the drag as a -1..1 progress and as a
 * fraction of the width; onAdapterAboutToEmpty follows each exit that leaves two cards or fewer.
 */
package com.quamevio.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeFlingAdapterView extends FrameLayout {

    private static final int ABOUT_TO_EMPTY = 2;

    private Adapter adapter;
    private OnFlingListener flingListener;
    private boolean needSwipe = true;
    private View card;
    private float downX, downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showTopCard();
        }

        @Override
        public void onInvalidated() {
            showTopCard();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 8;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showTopCard();
    }

    public void setFlingListener(OnFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setIsNeedSwipe(boolean needSwipe) {
        this.needSwipe = needSwipe;
    }

    private void showTopCard() {
        View old = card;
        card = null;
        if (adapter != null && adapter.getCount() > 0) {
            card = adapter.getView(0, old, this);
            card.setTranslationX(0);
            card.setTranslationY(0);
            card.setRotation(0);
        }
        if (old != card) {
            removeAllViews();
            if (card != null) {
                addView(card);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!needSwipe || card == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(ev);
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!needSwipe || card == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                velocityTracker.addMovement(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                card.setTranslationX(dx);
                card.setTranslationY(ev.getY() - downY);
                card.setRotation(15 * dx / Math.max(getWidth(), 1));
                if (flingListener != null) {
                    float progress = Math.max(-1f, Math.min(1f, dx / exitDistance()));
                    flingListener.onScroll(progress, dx / Math.max(getWidth(), 1));
                }
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                if (dragging && (Math.abs(dx) > exitDistance() || Math.abs(vx) > minFlingVelocity)) {
                    exit(Math.abs(dx) > exitDistance() ? dx < 0 : vx < 0);
                } else {
                    resetCard();
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetCard();
                endDrag();
                return true;
        }
        return false;
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float exitDistance() {
        return Math.max(getWidth(), 1) / 4f;
    }

    private void resetCard() {
        card.setTranslationX(0);
        card.setTranslationY(0);
        card.setRotation(0);
        if (flingListener != null) {
            flingListener.onScroll(0, 0);
        }
    }

    /** The top card leaves by the left or right side. */
    private void exit(boolean toLeft) {
        Object item = adapter.getItem(0);
        if (flingListener == null) {
            resetCard();
            return;
        }
        flingListener.removeFirstObjectInAdapter();
        if (toLeft) {
            flingListener.onLeftCardExit(item);
        } else {
            flingListener.onRightCardExit(item);
        }
        if (adapter.getCount() <= ABOUT_TO_EMPTY) {
            flingListener.onAdapterAboutToEmpty(adapter.getCount());
        }
    }

    public interface OnFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float progress, float scrollXProgress);
    }
}
