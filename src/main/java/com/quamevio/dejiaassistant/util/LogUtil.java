package com.quamevio.dejiaassistant.util;

/**
 * 日志输出，与Logger共用debugEnabled开关。
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Logger.logDebug(tag, msg);
    }
}
