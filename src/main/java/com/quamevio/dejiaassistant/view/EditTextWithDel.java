package com.quamevio.dejiaassistant.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quamevio.dejiaassistant.R;

/**
 * EditText that shows a delete icon on the right while it has text. A tap there clears the field
 * and notifies the DeleteListener.
 */
public class EditTextWithDel extends EditText {

	private Drawable deleteIcon;
	private Context context;

	private DeleteListener deleteListener;

	public EditTextWithDel(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attr) {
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
				// Also runs after the setText("") from a tap, so the icon disappears once the
				// field is cleared.
				updateDeleteIcon();
			}
		});
		// Sets the icon for text that the superclass constructor has already applied.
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
		// The hit test runs only while the delete icon is shown on the right.
		if (deleteIcon != null && getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
			int eventX = (int) event.getRawX(); // 获取触摸事件触摸位置的原始X坐标
			int eventY = (int) event.getRawY();
			Rect rect = new Rect();
			getGlobalVisibleRect(rect);
			// The tap target is the last 65 px on the right of the visible rectangle, compared
			// with raw event coordinates.
			rect.left = rect.right - 65;
			if (rect.contains(eventX, eventY)) {
				this.setText("");
				delete();
			}
		}
		// Passed on so normal focus and cursor handling still run.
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
