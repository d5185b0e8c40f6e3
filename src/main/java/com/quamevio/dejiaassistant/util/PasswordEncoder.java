/*
 * Passes the password straight to NetworkUtil.encode and returns its result unchanged.
 */
package com.quamevio.dejiaassistant.util;

/**
 * 店铺账号密码的传输形式，与NetworkUtil.encode相同（UTF-8字节的Base64）
 */
public class PasswordEncoder {

    public static String encode(String password) {
        return NetworkUtil.encode(password);
    }
}
