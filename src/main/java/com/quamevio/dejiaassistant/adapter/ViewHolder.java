/*
 * Caches child views of one item view in a SparseArray keyed by resource id. Each id must be
 * cached with cacheView before getView or its typed helpers return anything but null.
 */
package com.quamevio.dejiaassistant.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	View itemView;
	SparseArray<View> views;

	public ViewHolder(View itemView) {
		this.itemView = itemView;
		views = new SparseArray<View>();
	}
	
	public void cacheView(int resID) {
		// Looks the child up once, and a missing id stores null under that key.
		views.append(resID, itemView.findViewById(resID));
	}

	public View getView(int resID) {
		return views.get(resID);
	}
	
	public TextView getTextView(int resID) {
		// The cast is unchecked, so an id cached for a view of another type throws
		// ClassCastException here.
		return (TextView) getView(resID);
	}
	
	public ImageView getImageView(int resID) {
		return (ImageView) getView(resID);
	}
}
