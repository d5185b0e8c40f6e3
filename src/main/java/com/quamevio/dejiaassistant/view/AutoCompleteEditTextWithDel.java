package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.quamevio.dejiaassistant.R;

/**
 * AutoCompleteTextView that shows a delete icon at its right end while it holds text. Tapping that
 * area clears the text and notifies the DeleteListener.
 */
public class AutoCompleteEditTextWithDel extends AutoCompleteTextView {

	private Drawable deleteIcon;
	private Context context;

	private DeleteListener deleteListener;

	public AutoCompleteEditTextWithDel(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AutoCompleteEditTextWithDel(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
		init();
	}

	public AutoCompleteEditTextWithDel(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init();
	}

	private void init() {
		deleteIcon = context.getResources().getDrawable(R.drawable.delete);
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText("") from an icon tap, so the icon
				// hides once the field is empty.
				updateDeleteIcon();
			}
		});
		// Covers text already set by the superclass constructor, for example from XML attributes.
		updateDeleteIcon();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	private void updateDeleteIcon() {
		if (length() < 1) {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, deleteIcon, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap area is tested only while the delete icon is shown on the right.
		if (deleteIcon != null && getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
			int eventX = (int) event.getRawX(); // 获取触摸事件触摸位置的原始X坐标
			int eventY = (int) event.getRawY();
			Rect rect = new Rect();
			getGlobalVisibleRect(rect);
			// The hit area is the rightmost 65 px of the visible rectangle. It is compared with
			// the raw coordinates of the event.
			rect.left = rect.right - 65;
			if (rect.contains(eventX, eventY)) {
				this.setText("");
				delete();
			}
		}
		// The event still reaches the superclass, so focus, cursor and dropdown handling continue.
		return super.onTouchEvent(event);
	}

	/**
	 * 设置删除按钮事件
	 */
	public void setDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void delete() {
		if (deleteListener != null) {
			deleteListener.onDelete();
		}
	}

	public static interface DeleteListener {
		public void onDelete();
	}

}
