/*
 * Wraps InputMethodManager. showSoftInput focuses the field before asking for the keyboard.
 * hideSoftInput closes it with the field's window token. showSoftInputDelayed posts the show call
 * on the field after SHOW_DELAY milliseconds.
 */
package com.quamevio.dejiaassistant.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入框的软键盘显示与隐藏
 */
public class SoftInputHelper {

    /** 延迟弹出键盘的时间，等待界面布局完成 */
    private static final long SHOW_DELAY = 300;

    public static void showSoftInput(EditText editText) {
        // Focus comes first because the manager shows the keyboard for the view that holds focus.
        editText.requestFocus();
        InputMethodManager imm = getManager(editText.getContext());
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(EditText editText) {
        InputMethodManager imm = getManager(editText.getContext());
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 界面显示后再弹出键盘；页面已关闭时不弹出
     */
    public static void showSoftInputDelayed(final EditText editText, final Activity activity) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is checked when the task runs, since it may have begun finishing
                // during the 300 ms wait. A null activity skips the show.
                if (activity != null && !activity.isFinishing()) {
                    showSoftInput(editText);
                }
            }
        }, SHOW_DELAY);
    }

    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
