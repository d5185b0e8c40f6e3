/*
 * Stand-in for xUtils 2 LogUtils (no registry serves xUtils 2): debug logging through android.util.Log.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void d(String content) {
        Log.d("LogUtils", String.valueOf(content));
    }
}
