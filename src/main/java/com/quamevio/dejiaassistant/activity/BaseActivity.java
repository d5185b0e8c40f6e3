/*
 * Base screen that connects each subclass to shared app services. On creation it registers in
 * ActivityStack, builds its JSON request helper, opens the "dejiaassistant" preferences and reads
 * the saved uid, then calls initView, initData and bindEvent in that order. Resume and stop
 * together drive a gesture-lock timer through AppSettings: the screen resumed last stopping while
 * online marks the app as backgrounded with a time, and a later resume more than five minutes on
 * opens the unlock screen. It also keeps one progress dialog per screen and gives request
 * callbacks that only log.
 */
package com.quamevio.dejiaassistant.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.bugtags.library.Bugtags;
import com.quamevio.dejiaassistant.dialog.DialogFactory;
import com.quamevio.dejiaassistant.http.JsonRequest;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.gesture.UnlockGesturePasswordActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.Logger;
import com.quamevio.dejiaassistant.util.MainTabs;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.PushManager;

/**
 * Activity基类<br/>
 * <ul>
 * <li>setContentView</li>
 * <li>初始化界面控件</li>
 * <li>设置界面数据</li>
 * <li>绑定事件</li>
 * </ul>
 */
public abstract class BaseActivity extends FragmentActivity implements RequestCallback {

	private SharedPreferences sharePreferences;
	public SharedPreferences.Editor mainEditor;

	/**
	 * Null until a dialog is shown and again after dismissProgressDialog; the show methods reuse
	 * it only while it is still showing.
	 */
	private Dialog progressDialog = null;

	protected JsonRequest httpManager;

	/**
	 * 用户id
	 */
	public String uid;

	/** The screen resumed last: a stop of any other screen is a move within the app. */
	private static BaseActivity resumedScreen;

	@SuppressWarnings("unchecked")
	protected <T> T findView(int resId) {
		// Unchecked cast to whatever type the caller assigns; a wrong type fails with
		// ClassCastException at that assignment, not here.
		return (T) findViewById(resId);
	}

	@SuppressWarnings("unchecked")
	protected <T> T $(int resId) {
		// Same lookup as findView under a shorter name.
		return (T) findViewById(resId);
	}

	/**
	 * 初始化用户界面控件
	 */
	protected abstract void initView();

	/**
	 * 初始化用户界面需要用到的数据
	 */
	protected abstract void initData();

	/**
	 * 绑定点击、触摸等事件
	 */
	protected abstract void bindEvent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 记录当前Activity信息
		Logger.logMessage("当前Activity为：" + getClass().getSimpleName());

		ActivityStack.getInstance().addActivity(this);

		httpManager = new JsonRequest(this);

		sharePreferences = getSharedPreferences(
				"dejiaassistant", MODE_PRIVATE);
		mainEditor = sharePreferences.edit();

		uid = sharePreferences.getString("uid", null);

		// Runs after httpManager, mainEditor and uid are set, so subclasses may use them in any of
		// the three hooks; ToolBarActivity sets its frame layout before this point for the same
		// reason.
		initView();
		initData();
		bindEvent();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumedScreen = this;

		MainTabs.getInstance().openSdk(this);
        PushManager.onPageResume(this);
		// 不是在跳转到其他应用
        AppSettings.getInstance().setJumpOtherApplications(false);

		//开启手势密码
		boolean isLoginState = AppSettings.getInstance().isLoginState();
		boolean isInitAccountManager = MyApplication.getInstance().getLockPatternUtils().isInitialized();
		boolean isOpenGesturePwd = AppSettings.getInstance().isOpenGesturePwd();

        boolean isBackground = AppSettings.getInstance().isBackground();
        // Cleared on every return, and before the unlock screen starts, so that screen's own
        // resume does not launch it again.
        AppSettings.getInstance().setBackground(false);

		// All four must hold: logged in, lock pattern set up, gesture password switched on, and a
		// background mark left by onStop.
		if (isLoginState && isInitAccountManager && isOpenGesturePwd && isBackground) {
            Long toBackgroundTime = AppSettings.getInstance().getToBackgroundTime();
            long l = System.currentTimeMillis() - toBackgroundTime;
            // Locks only after more than 300000 ms away: away 4 minutes gives 240000 and no lock;
            // away 6 minutes gives 360000 and starts the unlock screen.
            if(l>300000L) {
                startActivity(new Intent(getApplicationContext(),UnlockGesturePasswordActivity.class).putExtra("isFromBackground","notNull"));
            }
		}

		Bugtags.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
        boolean isBackground = AppSettings.getInstance().isBackground();
        boolean isOnline = NetworkUtil.isOnline(this);
        boolean isJump = AppSettings.getInstance().isJumpOtherApplications();

        // Only the stop of the screen resumed last leaves the app and records the time. Stops while
        // offline or while jumping to another app do not start the lock timer.
        if(!isBackground && isOnline && !isJump && resumedScreen == this){
            AppSettings.getInstance().setBackground(true);
            AppSettings.getInstance().setToBackgroundTime(System.currentTimeMillis());
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the resume-side registrations in the same order onResume made them.
		MainTabs.getInstance().closeSdk(this);
		PushManager.onPagePause(this);

		Bugtags.onPause(this);
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Each touch goes to Bugtags first; the result is still the normal dispatch result.
		Bugtags.onDispatchTouchEvent(this,event);
		return super.dispatchTouchEvent(event);
	}

	public void showLogDebug(String tag, String msg) {
		Logger.logDebug(tag, msg);
	}

	public void showLogError(String tag, String msg) {
		Logger.logError(tag, msg);
	}

	/**
	 * Default callbacks only log; subclasses override them and call super to keep the log line.
	 */
	@Override
	public void onFailure(int id, String errMsg) {
		Logger.logDebug("onSuccess", "onFailure:" + errMsg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters and clears the static reference so neither the stack nor resumedScreen holds
		// a destroyed screen, then closes any dialog still open.
		ActivityStack.getInstance().removeActivity(this);
		if (resumedScreen == this) {
			resumedScreen = null;
		}
		dismissProgressDialog();
	}

	@Override
	public void onSuccess(int actionId, String msg, Object result) {
		Logger.logDebug("onSuccess", "onSuccess:" + msg);
	}

	/**
	 * 显示进度加载对话框
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		// A second call while a dialog is showing does nothing, so the first message stays on
		// screen.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = DialogFactory.getInstance().showProgress(this, msg);
		}
	}

	/**
	 * 显示进度加载对话框
	 * 
	 * @param msg
	 * @param cancelable
	 */
	public void showProgressDialog(String msg, boolean cancelable) {
		// cancelable applies only when a new dialog is created here; a dialog already showing
		// keeps its setting.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = DialogFactory.getInstance().showProgress(this, msg);
			progressDialog.setCancelable(cancelable);
		}
	}

	/**
	 * 关闭进度加载对话框
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared even when already hidden, so the next show call always builds a fresh
			// dialog.
			progressDialog = null;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	//
	// 公共常量
	//
	// ///////////////////////////////////////////////////////////////////////////

	/** 当前网络连接方式，WIFI连接 **/
	public static final int CONNECTION_WIFI = 0x0000;
	/** 当前网络连接方式，移动网络连接 **/
	public static final int CONNECTION_MOBILE = 0x0001;
	/** 当前网络连接方式，无网络 **/
	public static final int CONNECTION_NO_NET = 0x0002;
}
