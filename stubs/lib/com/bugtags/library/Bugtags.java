/*
 * Stand-in for the Bugtags crash-report SDK (an outside reporting service no registry serves):
 * the three static hooks BaseActivity calls exist and do nothing; nothing is reported.
 */
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

public class Bugtags {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
