package com.quamevio.dejiaassistant.wheel.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views of a WheelView.
 */
public abstract class AbstractWheelAdapter {

	public abstract int getItemsCount();

	/** The view for item index; convertView is a view this adapter made before, or null. */
	public abstract View getItem(int index, View convertView, ViewGroup parent);
}
