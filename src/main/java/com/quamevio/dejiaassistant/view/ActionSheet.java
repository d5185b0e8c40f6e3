/*
 * Builds a vertical LinearLayout of centred TextViews, one per Item, and uses it as the content of
 * a white PopupWindow with the given width and wrapped height. Each row's click listener calls the
 * sheet's listener, if one is set, and then dismisses the popup. The first row is highlighted at
 * creation, and setSelection recolours every row to move the highlight.
 */
package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevio.dejiaassistant.util.ScreenUtil;

import java.util.List;

/**
 * Drop-down list of items in a popup. Tapping an item reports its index and closes the popup; the
 * item set with setSelection is shown in orange.
 */
public class ActionSheet extends PopupWindow {

	public static class Item {
		final String title;

		public Item(String title) {
			this.title = title;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(ActionSheet sheet, int index);
	}

	private final LinearLayout itemLayout;
	private OnItemClickListener onItemClickListener;

	/**
	 * Private so that instances come only from create, which fills the layout.
	 */
	private ActionSheet(LinearLayout itemLayout, int width, boolean focusable) {
		super(itemLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
		this.itemLayout = itemLayout;
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	public static ActionSheet create(Context context, List<Item> items, int width, boolean focusable) {
		LinearLayout itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		final ActionSheet sheet = new ActionSheet(itemLayout, width, focusable);
		int padding = ScreenUtil.dpToPx(context, 14);
		for (int i = 0; i < items.size(); i++) {
			// A final copy of the loop counter is captured by the anonymous listener, so row 2
			// reports index 2.
			final int index = i;
			TextView itemView = new TextView(context);
			itemView.setText(items.get(i).title);
			itemView.setGravity(Gravity.CENTER);
			itemView.setPadding(padding, padding, padding, padding);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so a listener set after create still
					// receives clicks.
					if (sheet.onItemClickListener != null) {
						sheet.onItemClickListener.onItemClick(sheet, index);
					}
					sheet.dismiss();
				}
			});
			itemLayout.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		sheet.setSelection(0);
		return sheet;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setSelection(int index) {
		// An index outside 0 to childCount-1 leaves every row in the unselected colour.
		for (int i = 0; i < itemLayout.getChildCount(); i++) {
			((TextView) itemLayout.getChildAt(i)).setTextColor(i == index ? 0xffff6600 : 0xff333333);
		}
	}
}
