/*
 * Default DialogFactory, returned by DialogFactory.getInstance, which builds and shows the app's
 * dialogs. Confirm and alert dialogs map the left button to -2 and the right button to -1 in the
 * callback. Menus report the tapped position. A message without a callback uses a dialog with a
 * single close button.
 */
package com.quamevio.dejiaassistant.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;

import java.util.List;

/**
 * 基本dialog工厂
 * 
 */

public class DefaultDialogFactory extends DialogFactory {

	@Override
	public Dialog showProgress(Context context, String message) {
		View progressView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
		// show runs before the window's content is replaced, so the progress layout takes the
		// place of the dialog's own content.
		AlertDialog dialog = new AlertDialog.Builder(context, 2).create();
		dialog.show();
		dialog.getWindow().setContentView(progressView);
		dialog.setCanceledOnTouchOutside(true);
		TextView messageView = progressView.findViewById(R.id.tv_progress);
		// A null or empty message keeps the text from the layout.
		if (message != null && message.length() > 0) {
			messageView.setText(message);
		}
		dialog.show();
		return dialog;
	}

	@Override
	public Dialog showMessage(Context context, String title, CharSequence message, final DialogCallback callback) {
		// 有回调时给出取消/确定两个按钮，把按下的按钮交给回调
		if (callback != null) {
			// Passing null button texts leaves the layout's default labels, because ChooseDialog
			// applies only non-empty texts.
			return showConfirm(context, title, message, null, null, callback);
		}
		MessageDialog messageDialog = new MessageDialog(context, message,title);
		messageDialog.show();
		return messageDialog;
	}

	@Override
	public Dialog showAlert(Context context, String title, String message, DialogCallback callback) {
		// Same as showConfirm with default button labels.
		return showConfirm(context, title, message, null, null, callback);
	}

	@Override
	public Dialog showConfirm(Context context, String title, CharSequence message, String leftText,
			String rightText, final DialogCallback callback) {
		ChooseDialog dialog = new ChooseDialog(context, message,title);
		View.OnClickListener leftListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					// Left button; ChooseDialog has already dismissed the dialog.
					callback.onResult(-2);
				}
			}
		};
		dialog.setLeftButton(leftText, leftListener);

		View.OnClickListener rightListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					// Right button.
					callback.onResult(-1);
				}
			}
		};
		dialog.setRightButton(rightText, rightListener);
		dialog.show();
		return dialog;
	}

	@Override
	public Dialog showMenu(Context context, String title, List<String> items, final DialogCallback callback) {
		final ListDialog dialog = new ListDialog(context, items,title);
		dialog.setItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses first, then reports the zero-based position of the tapped row.
				dialog.dismiss();
				if (callback != null) {
					callback.onResult(position);
				}
			}
		});
		dialog.show();
		return dialog;
	}

}
