/*
 * Screen helpers that convert sp and dp to pixels from the context's display metrics, measure a
 * view before layout, and test whether a touch lies within a view's vertical span.
 */
package com.quamevio.dejiaassistant.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ScreenUtil {

    private static int counter = 0;

    public static DisplayMetrics getDisplayMetrics2(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm;
    }

    /**
     * sp 转 px
     */
    public static int spToPx(Context context, float sp) {
        final float scale = getDisplayMetrics2(context).scaledDensity;
        // Adding 0.5 before the int cast rounds non-negative values to nearest: 14 sp at
        // scaledDensity 2.75 is 38.5, plus 0.5 gives 39 px.
        return (int) (sp * scale + 0.5f);
    }

    /**
     * dp 转 px
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = getDisplayMetrics2(context).density;
        // Same rounding: 10 dp at density 1.5 is 15, plus 0.5 truncates to 15 px.
        return (int) (dp * scale + 0.5);
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is unspecified with size 0, so a fixed width measures exactly while
        // match-parent or wrap-content measures unconstrained.
        final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        final int lpHeight = p.height;
        final int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public static boolean isEventInsideView(View view, MotionEvent event) {
        final int[] location = new int[] { 0, 0 };
        boolean inView = (view != null);
        if (inView) {
            view.getLocationInWindow(location);
            final int top = location[1];
            final int bottom = top + view.getHeight();
            // Only y is tested and both edges are excluded: a view at window y 200 and 100 px tall
            // contains 250 but not 200 or 300; a null view gives false.
            inView = event.getY() > top && event.getY() < bottom;
        }
        return inView;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return getDisplayMetrics2(context);
    }
}
