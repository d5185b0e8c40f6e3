package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row around a password field: the EditTextWithDel declared inside it, or one it adds itself.
 */
public class PwdLinearLayout extends LinearLayout {

	public PwdLinearLayout(Context context) {
		super(context);
	}

	public PwdLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextWithDel getEdittext() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EditTextWithDel) {
				return (EditTextWithDel) getChildAt(i);
			}
		}
		EditTextWithDel editText = new EditTextWithDel(getContext());
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return editText;
	}
}
