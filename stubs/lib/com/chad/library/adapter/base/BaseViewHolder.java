/*
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (no registry serves that library):
 * a RecyclerView holder that caches its views by id, sets texts, and registers child views whose
 * clicks go to the adapter's OnItemChildClickListener.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final BaseQuickAdapter<?> adapter;

    public BaseViewHolder(View itemView, BaseQuickAdapter<?> adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        ((TextView) getView(viewId)).setText(value);
        return this;
    }

    /** A row layout without the view (another item type's) is left as it is */
    public BaseViewHolder addOnClickListener(int viewId) {
        if (getView(viewId) == null) {
            return this;
        }
        getView(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseQuickAdapter.OnItemChildClickListener listener = adapter.getOnItemChildClickListener();
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemChildClick(adapter, v, position);
                }
            }
        });
        return this;
    }
}
