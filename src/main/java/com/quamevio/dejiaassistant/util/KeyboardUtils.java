package com.quamevio.dejiaassistant.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘隐藏，用于点击输入框以外区域时收起键盘
 */
public class KeyboardUtils {

    /**
     * 触摸点是否落在该输入框内；view不是EditText时返回false
     */
    public static boolean isTouchInsideEditText(View view, MotionEvent event) {
        if (!(view instanceof EditText)) {
            return false;
        }
        int[] location = new int[]{0, 0};
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        return event.getX() > left && event.getX() < left + view.getWidth()
                && event.getY() > top && event.getY() < top + view.getHeight();
    }

    /**
     * 隐藏view所在窗口的软键盘
     *
     * @return 键盘是否因此被收起
     */
    public static boolean hideSoftInput(Context context, View view) {
        if (view == null || view.getWindowToken() == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏当前获得焦点的控件的软键盘
     */
    public static void hideSoftInputForActivity(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(activity, view);
    }
}
