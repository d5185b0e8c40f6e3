package com.quamevio.dejiaassistant.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * Holds one tag of a TagFlowLayout. Checked, it turns its background orange and marks its tag
 * view selected.
 */
public class TagView extends FrameLayout implements Checkable {

	private boolean checked;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChecked(false);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		setBackgroundColor(checked ? 0xffff6600 : 0xffeeeeee);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(checked);
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
