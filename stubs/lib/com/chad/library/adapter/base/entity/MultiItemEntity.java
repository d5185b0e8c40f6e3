/*
 * Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (no registry serves that library):
 * an item of a BaseMultiItemQuickAdapter tells its view type.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
