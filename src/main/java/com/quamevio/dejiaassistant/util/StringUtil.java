/*
 * Null-or-empty checks: isEmpty works on any object through toString, isNotEmpty negates it, and
 * isBlank also treats whitespace-only strings as empty.
 */
package com.quamevio.dejiaassistant.util;

/**
 * 字符串判断
 */
public class StringUtil {

    /**
     * null或长度为0（对象按toString()判断）
     */
    public static boolean isEmpty(Object obj) {
        return obj == null || obj.toString().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * null、长度为0或只含空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
