package com.quamevio.dejiaassistant.wheel;

/**
 * Told when an item of a WheelView is tapped.
 */
public interface OnWheelClickListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
