package com.quamevio.dejiaassistant.dialog;

/**
 * Results: -1 right button, -2 left button, 0 and up menu index.
 */
public interface DialogCallback {

	/*
	 * -1 右边按钮 -2 左边按钮 0-n 菜单Index
	 */
	public void onResult(int result);
}
