/*
 * Stand-in for the entry class of an unidentified analytics SDK (obfuscated as com.d.a.b; no
 * registry serves it), called through util.MainTabs: log switch a(boolean), init c(Context),
 * open b(Context), close a(Context) and login a(Context, userId, userName). Each does nothing;
 * nothing is tracked or sent.
 */
package com.d.a;

import android.content.Context;

public class b {

    public static void a(boolean logEnabled) {
    }

    public static void c(Context context) {
    }

    public static void b(Context context) {
    }

    public static void a(Context context) {
    }

    public static void a(Context context, String userId, String userName) {
    }
}
