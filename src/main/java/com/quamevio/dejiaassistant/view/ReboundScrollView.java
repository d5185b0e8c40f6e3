package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content follows a drag past its top or bottom by half the distance and springs
 * back when released.
 */
public class ReboundScrollView extends ScrollView {

	private float lastY;

	public ReboundScrollView(Context context) {
		super(context);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = getChildAt(0);
		if (content != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				float offset = content.getTranslationY();
				if (offset != 0 || (dy > 0 && !canScrollVertically(-1)) || (dy < 0 && !canScrollVertically(1))) {
					float next = offset + dy / 2;
					// Moving back past the rest position ends the stretch.
					if (offset * next < 0) {
						next = 0;
					}
					content.setTranslationY(next);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (content.getTranslationY() != 0) {
					content.animate().translationY(0).setDuration(300);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
