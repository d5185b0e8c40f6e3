/*
 * Stand-in for the "jazzy" ViewPager of the fling/swipe widget library (no registry serves it): a
 * ViewPager whose adapter registers each page with setObjectForPosition; while the pager scrolls,
 * the two pages in view are zoomed so that the page moving out shrinks and the one moving in grows.
 */
package com.quamevio.flingswipe;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class MyJazzyViewPager extends ViewPager {

    private static final float MIN_SCALE = 0.9f;

    private final SparseArray<Object> objects = new SparseArray<Object>();

    public MyJazzyViewPager(Context context) {
        super(context);
    }

    public MyJazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        zoom(objects.get(position), 1 - offset);
        zoom(objects.get(position + 1), offset);
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private static void zoom(Object page, float visible) {
        if (page instanceof View) {
            float scale = MIN_SCALE + (1 - MIN_SCALE) * visible;
            ((View) page).setScaleX(scale);
            ((View) page).setScaleY(scale);
        }
    }
}
