/*
 * Caches child views by id in a SparseArray kept as the parent's tag, so repeated lookups skip
 * findViewById.
 */
package com.quamevio.dejiaassistant.util;

import android.util.SparseArray;
import android.view.View;

/**
 * View缓存
 */
public class ViewCache {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View cachedParent, int id) {
        // The parent's tag must be unused or already such an array; any other tag type makes this
        // cast throw.
        SparseArray<View> viewHolder = (SparseArray<View>) cachedParent.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            cachedParent.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = cachedParent.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
