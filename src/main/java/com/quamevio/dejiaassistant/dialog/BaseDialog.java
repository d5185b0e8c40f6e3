/*
 * Dialog that doubles as a RequestCallback with empty handlers.
 */
package com.quamevio.dejiaassistant.dialog;

import android.app.Dialog;
import android.content.Context;

import com.quamevio.dejiaassistant.callback.RequestCallback;

/**
 * 对话框基类：可以直接作为网络请求的回调，子类按需覆盖。
 */
public class BaseDialog extends Dialog implements RequestCallback {

	/**
	 * theme is a style resource passed straight to Dialog.
	 */
	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Ignores every result unless a subclass overrides it.
	 */
	@Override
	public void onSuccess(int msgId, String message, Object result) {
	}

	@Override
	public void onFailure(int msgId, String message) {
	}
}
