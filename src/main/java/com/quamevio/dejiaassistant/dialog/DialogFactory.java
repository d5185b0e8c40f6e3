package com.quamevio.dejiaassistant.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.List;

/**
 * Base for showing app dialogs; each method shows the dialog and returns it.
 */
public abstract class DialogFactory {

	public abstract Dialog showProgress(Context context, String message);

	/**
	 * 显示信息
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param callback
	 * @return
	 */
	public abstract Dialog showMessage(Context context, String title, CharSequence message, DialogCallback callback);

	/**
	 * 显示带有按钮的dialog
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param button1Txt
	 * @param button2Txt
	 * @param callback
	 * @return
	 */
	public abstract Dialog showConfirm(Context context, String title, CharSequence message, String button1Txt,
			String button2Txt, DialogCallback callback);

	/**
	 * 显示通知
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param callback
	 * @return
	 */
	public abstract Dialog showAlert(Context context, String title, String message, DialogCallback callback);

	/**
	 * 显示菜单
	 * 
	 * @param context
	 * @param title
	 * @param items
	 * @param callback
	 * @return
	 */
	public abstract Dialog showMenu(Context context, String title, List<String> items, DialogCallback callback);

	private static DialogFactory instance;

	/**
	 * Created lazily on first call and reused afterwards; always a DefaultDialogFactory.
	 */
	public static DialogFactory getInstance() {
		if (instance == null) {
			instance = new DefaultDialogFactory();
		}
		return instance;
	}
}
