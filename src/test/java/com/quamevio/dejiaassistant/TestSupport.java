package com.quamevio.dejiaassistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.AppUpdater;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: the replacement server, a clean app state, the main looper, what a screen shows. */
public final class TestSupport {
	private TestSupport() {
	}

	/** The replacement server, emptied, and the app's process-wide singletons dropped. */
	public static BackendServer freshServer() {
		BackendServer server = BackendServer.get();
		// the requests still under way (from the test before) are answered before the state is dropped
		try {
			server.awaitQuiet();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		server.reset();
		AppUpdater.dialogShown = false;
		for (String name : new String[]{"storage.AppSettings", "storage.AppDataCache", "storage.ModelEnginePrefs",
				"storage.ComplainCache", "api.ApiManager", "util.AppUpdater"}) {
			try {
				Field field = Class.forName("com.quamevio.dejiaassistant." + name).getDeclaredField("instance");
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				// the class keeps no instance under that name
			}
		}
		com.welvelix.im.db.DbManager.release();
		return server;
	}

	/**
	 * A member on the server (log-in password "secret1", pay password "123456") who is logged in on the
	 * app as the log-in screens leave it: session token, member number, user type, log-in state.
	 */
	public static Store.Member loginAs(String userType) {
		Store store = BackendServer.get().store;
		Store.Member member = store.addMember(LoginArea.md5("secret1"), LoginArea.md5("123456"));
		member.userType = userType;
		member.mobile = "1380000" + member.no;
		AppSettings settings = AppSettings.getInstance();
		settings.setToken(store.login(member));
		settings.setUserType(userType);
		settings.getUserInfo().setUserNo(member.no);
		settings.getUserInfo().setMobile(member.mobile);
		settings.setLoginState(true);
		return member;
	}

	/** Runs the main looper until the condition holds (replies from the server arrive on it), 30 s at most. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(getMainLooper()).idle();
	}

	/** Lets the requests under way be answered and their replies reach the screen (a screen that asks twice). */
	public static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			BackendServer.get().awaitQuiet();
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
	}

	public static void idleFor(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the activity the given one asked for (or null when it started none). */
	public static Activity startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
			shadowOf(getMainLooper()).idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of all visible TextViews (buttons too) on the screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The text of the latest toast, also of one that shows its own TextView (ToastUtil's), or null. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) toast.getView()).getText().toString();
	}

	/** The texts of all visible TextViews of a dialog, in layout order. */
	public static List<String> visibleTexts(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
