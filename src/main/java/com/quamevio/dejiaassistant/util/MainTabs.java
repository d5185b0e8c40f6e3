/*
 * Holds tab tag and label strings as static fields and exposes a singleton whose methods pass
 * their arguments unchanged to static methods of com.d.a.b.
 */
package com.quamevio.dejiaassistant.util;

import android.content.Context;

public class MainTabs {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static MainTabs INSTANCE = new MainTabs();
	public static String TAB_TAG = "TAB";
	public static String TAB_SHOPPING = "购物";
	public static String TAB_MESSAGE = "消息";
	public static String TAB_MEMBER = "会员";
	public static String TAB_MINE = "我的";
    public static String TAB_SERVICE_CODE = "KF";
    public static String TAB_SERVICE = "客服";

	private MainTabs() {

	}
	
	public static MainTabs getInstance() {
		return INSTANCE;
	}

    public void setLogEnabled(boolean isLogEnabled) {
        com.d.a.b.a(isLogEnabled);
    }
	
	public void initSdk(Context context){
		com.d.a.b.c(context);
	}
	
	public void openSdk(Context context){
		com.d.a.b.b(context);
	}

    public void closeSdk(Context context) {
        com.d.a.b.a(context);
    }

	public void login(Context context, String userId, String userName) {
		com.d.a.b.a(context, userId, userName);
	}

}
