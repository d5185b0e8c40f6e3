/*
 * Message dialog with an optional title, a text and one close button that dismisses it. Taps on
 * the outer area dismiss only when setCanceledOnTouchOutside(true) was called.
 */
package com.quamevio.dejiaassistant.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;

/**
 * 消息对话框
 * 
 */
public class MessageDialog extends BaseDialog {

	private CharSequence title;
	private CharSequence message;
	private boolean cancelable;

	public MessageDialog(Context context, CharSequence message, String title) {
		super(context, R.style.translucentDialog);
		this.message = message;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);
		// With no title, the title view and its divider line are both hidden.
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
		} else {
			findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
			findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.tv_dialog_content)).setText(message);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is never consumed; the dialog is dismissed only when cancelable is
				// set.
				if (cancelable) {
					dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Only stores the flag read by the outer area's touch listener; it is not passed to the base
	 * dialog.
	 */
	@Override
	public void setCanceledOnTouchOutside(boolean cancelable) {
		this.cancelable = cancelable;
	}
}
