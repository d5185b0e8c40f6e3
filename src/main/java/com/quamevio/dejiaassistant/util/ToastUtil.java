/*
 * Shows toasts through one shared Toast whose custom TextView is inflated once from
 * R.layout.toast. Every overload funnels into the private showToast with a string and a duration,
 * which reuses that Toast and only updates its text and duration.
 */
package com.quamevio.dejiaassistant.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevio.dejiaassistant.R;

public class ToastUtil {
    /**
     * Created on first use from the application context, so it never holds an Activity.
     */
    private static Toast toast;

    private static void showToast(Context context, String text,
                                  final int duration) {
        if (null == toast) {
            toast = new Toast(context.getApplicationContext());
            TextView mTextView = (TextView) LayoutInflater.from(context.getApplicationContext())
                    .inflate(R.layout.toast, null);
            // Caps text width at 90% of the screen width: on a 1080 px display, 972 px.
            mTextView.setMaxWidth((int) (ScreenUtil.getDisplayMetrics2(context).widthPixels * 0.9));
            toast.setView(mTextView);

        }
        toast.setDuration(duration);
        ((TextView) toast.getView()).setText(text);
        toast.show();
    }

    public static void showLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Here text is a string resource id, resolved to its string before display.
     */
    public static void showLong(Context context, int text) {
        showToast(context, context.getResources().getString(text), Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, int text) {
        showToast(context, context.getResources().getString(text), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }
}
