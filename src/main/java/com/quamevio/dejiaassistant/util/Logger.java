package com.quamevio.dejiaassistant.util;

import android.util.Log;

/**
 * 日志输出，包装android.util.Log。debugEnabled由ServerConfig按环境设置，关闭时只输出错误日志。
 */
public class Logger {

    private static final String TAG = "dejiaassistant";

    public static boolean debugEnabled = false;

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logMessage(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
