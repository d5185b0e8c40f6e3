/*
 * Keeps push state in static fields and calls no SDK. init turns push on only if the setting
 * allows it. syncAlias marks push as started and copies the logged-in member number into alias.
 * stopPush clears both. onPageResume and onPagePause track the simple class name of the visible
 * activity.
 */
package com.quamevio.dejiaassistant.util;

import android.app.Activity;

import com.quamevio.dejiaassistant.storage.AppSettings;

/**
 * 推送状态管理。推送服务本身（外部SDK）不可用，这里只记录推送是否开启、绑定的别名（会员号）
 * 和当前显示的页面。
 */
public class PushManager {

    private static final String TAG = "PushManager";

    private static boolean started;
    private static String alias;
    private static String currentPage;

    /**
     * 应用启动时调用：设置中开启了推送才启动，已登录时同时绑定别名
     */
    public static void init() {
        if (AppSettings.getInstance().isOpenPush()) {
            started = true;
            syncAlias();
        }
        Logger.logDebug(TAG, "init started:" + started);
    }

    /**
     * 登录后或重新开启推送时，把别名设为当前会员号；未登录时清除别名
     */
    public static void syncAlias() {
        started = true;
        alias = AppSettings.getInstance().isLoginState()
                ? AppSettings.getInstance().getUserInfo().getUserNo() : null;
        Logger.logDebug(TAG, "alias:" + alias);
    }

    /**
     * 关闭推送或退出登录：停止推送并解除别名
     */
    public static void stopPush() {
        started = false;
        alias = null;
        Logger.logDebug(TAG, "stopped");
    }

    public static void onPageResume(Activity activity) {
        currentPage = activity.getClass().getSimpleName();
    }

    public static void onPagePause(Activity activity) {
        // Only the activity that set currentPage clears it, so a pause that arrives after the next
        // page's resume does not wipe the new name.
        if (activity.getClass().getSimpleName().equals(currentPage)) {
            currentPage = null;
        }
    }
}
