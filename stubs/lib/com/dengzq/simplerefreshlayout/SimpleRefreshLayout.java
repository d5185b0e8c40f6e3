/*
 * Stand-in for SimpleRefreshLayout (no registry serves it): a ViewGroup hosting one content child
 * (its first child other than the two views below), with a footer view (shown while more loads)
 * and a bottom view (shown once there is no more data) waiting just below the content. When the
 * content is at its end and pull-up is enabled, dragging up reveals the footer; let go past the
 * footer's height and OnSimpleRefreshListener.onLoadMore() is called with the footer held in view
 * until b() finishes the load. a(true), called once a page has come in, checks whether that load
 * added anything to the content: when it added nothing there is no more data, and pulling up then
 * shows the bottom view and loads nothing (a(false) lifts that). With pull-down enabled, dragging
 * down at the content's top and letting go past the same distance calls onRefresh(). b() and
 * a(boolean) are the (obfuscated) names the app's callers use.
 */
package com.dengzq.simplerefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class SimpleRefreshLayout extends ViewGroup {

    private View footerView;
    private View bottomView;
    private boolean pullUpEnable = true;
    private boolean pullDownEnable = true;
    private boolean loadingMore;
    private boolean noMore;
    /** The content's item count when the last load-more began */
    private int countAtLoad;
    private OnSimpleRefreshListener listener;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public SimpleRefreshLayout(Context context) {
        this(context, null);
    }

    public SimpleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The content: the first child that is neither the footer nor the bottom view. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != footerView && child != bottomView) {
                return child;
            }
        }
        return null;
    }

    public void setPullUpEnable(boolean enable) {
        pullUpEnable = enable;
    }

    public void setPullDownEnable(boolean enable) {
        pullDownEnable = enable;
    }

    public void setFooterView(View view) {
        footerView = replace(footerView, view);
        updateBottomViews();
    }

    public void setBottomView(View view) {
        bottomView = replace(bottomView, view);
        updateBottomViews();
    }

    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    public void setOnSimpleRefreshListener(OnSimpleRefreshListener listener) {
        this.listener = listener;
    }

    /** Finishes a load-more: the footer slides out of view and pulling up may load again. */
    public void b() {
        loadingMore = false;
        scrollTo(0, 0);
    }

    /**
     * After a page came in: with true, a load that added no items to the content means there is no
     * more data (the bottom view then replaces the footer); false lifts that.
     */
    public void a(boolean checkLoaded) {
        noMore = checkLoaded && itemCount() <= countAtLoad;
        updateBottomViews();
    }

    /** Items in the content: an AdapterView's count, else its child views. */
    private int itemCount() {
        View content = content();
        return content instanceof AdapterView ? ((AdapterView<?>) content).getCount()
                : content instanceof ViewGroup ? ((ViewGroup) content).getChildCount() : 0;
    }

    private void updateBottomViews() {
        if (footerView != null) {
            footerView.setVisibility(noMore ? GONE : VISIBLE);
        }
        if (bottomView != null) {
            bottomView.setVisibility(noMore ? VISIBLE : GONE);
        }
    }

    private View shownBottom() {
        View view = noMore ? bottomView : footerView;
        return view != null && view.getVisibility() != GONE ? view : null;
    }

    /** Distance to pull before letting go loads or refreshes. */
    private int triggerDistance() {
        View view = shownBottom();
        return view != null && view.getMeasuredHeight() > 0
                ? view.getMeasuredHeight() : (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        View content = content();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(exactWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = content();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.layout(0, 0, width, height);
            } else {
                // The footer and bottom view wait just below the content.
                child.layout(0, height, width, height + child.getMeasuredHeight());
            }
        }
    }

    private boolean canPullUp() {
        View content = content();
        return pullUpEnable && !loadingMore && content != null && !content.canScrollVertically(1);
    }

    private boolean canPullDown() {
        View content = content();
        return pullDownEnable && !loadingMore && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                dragging = (dy < -touchSlop && canPullUp()) || (dy > touchSlop && canPullDown());
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPullUp() || canPullDown();
            case MotionEvent.ACTION_MOVE:
                if (dy < 0 && canPullUp()) {
                    scrollTo(0, (int) Math.min(-dy / 2, triggerDistance() * 2));
                } else if (dy > 0 && canPullDown()) {
                    scrollTo(0, (int) -Math.min(dy / 2, triggerDistance() * 2));
                } else {
                    scrollTo(0, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                dragging = false;
                return true;
        }
        return false;
    }

    private void release(boolean up) {
        int pulled = getScrollY();
        boolean far = Math.abs(pulled) >= triggerDistance();
        if (up && far && pulled > 0 && !noMore && listener != null) {
            loadingMore = true;
            countAtLoad = itemCount();
            View footer = shownBottom();
            scrollTo(0, footer != null ? footer.getMeasuredHeight() : 0);
            listener.onLoadMore();
            return;
        }
        scrollTo(0, 0);
        if (up && far && pulled < 0 && listener != null) {
            listener.onRefresh();
        }
    }

    public interface OnSimpleRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
