package com.quamevio.dejiaassistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.quamevio.dejiaassistant.callback.RequestCallback;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.AppUpdater;
import com.quamevio.dejiaassistant.util.Logger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: the replacement server, a clean app state, the main looper, the screens, what a screen shows, taps. */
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
		// the money tests count the replies that the debug log shows
		Logger.debugEnabled = true;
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

	/** Starts the screen the intent names, as the app would. */
	public static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			shadowOf(getMainLooper()).idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity the given one asked for (or null when it started none). */
	public static Activity startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return next == null ? null : start(next);
	}

	/** As startNext(), once the activity has started one (server replies may come first). */
	public static Activity awaitNext(Activity from) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return startNext(from);
	}

	/** The intent of the next screen of the given kind that the activity started (earlier others are passed over). */
	public static Intent started(Activity from, Class<? extends Activity> type) {
		Intent next = nextStarted(from, type);
		if (next == null) {
			throw new AssertionError(type.getSimpleName() + " was not started");
		}
		return next;
	}

	/** As started(), waiting on the main looper until the screen is started (after a reply from the server). */
	public static Intent awaitStarted(Activity from, Class<? extends Activity> type) throws Exception {
		Intent[] found = new Intent[1];
		waitUntil(() -> (found[0] = nextStarted(from, type)) != null);
		return found[0];
	}

	private static Intent nextStarted(Activity from, Class<? extends Activity> type) {
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	/** Hands the finished child's result back to the screen that started it for a result. */
	public static void back(Activity from, Activity child) {
		ShadowActivity shadow = shadowOf(child);
		shadowOf(from).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(getMainLooper()).idle();
	}

	/** The visible TextView that shows exactly this text, or null. */
	public static TextView findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the text where a user sees it: the nearest clickable view that holds it, or the list row that shows it. */
	public static void tap(View root, String text) {
		View view = findText(root, text);
		while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view == null) {
			throw new AssertionError("nothing to tap shows " + text);
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		}
		idleFor(100);
	}

	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** As tap(View, text) in the dialog, once the dialog (just shown) has laid out its lists. */
	public static void tap(Dialog dialog, String text) {
		idleFor(100);
		tap(dialog.getWindow().getDecorView(), text);
	}

	/** Taps the right (confirming) button of the latest two-button dialog. */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right).performClick();
	}

	/** Types the digits on the pay-password dialog's keypad and confirms. */
	public static void typePayPassword(Dialog keypad, String digits) {
		for (char digit : digits.toCharArray()) {
			keypad.findViewById(keypad.getContext().getResources().getIdentifier("tv_" + digit, "id", keypad.getContext().getPackageName())).performClick();
		}
		keypad.findViewById(R.id.btn_choose_right).performClick();
	}

	/** As typePayPassword(Dialog, digits) on the keypad dialog that shows next (after a reply from the server). */
	public static void typePayPassword(String digits) throws Exception {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_0) != null);
		typePayPassword(ShadowDialog.getLatestDialog(), digits);
	}

	/** Sends one request through the app's API: the reply's entity, or the failure text. */
	public static Object reply(Consumer<RequestCallback> send) throws Exception {
		return answer(send)[1];
	}

	/** As reply(), the msg of the server's reply instead of its entity. */
	public static String replyMsg(Consumer<RequestCallback> send) throws Exception {
		Object[] answer = answer(send);
		return answer[0] == null ? (String) answer[1] : JsonParser.parseString((String) answer[0]).getAsJsonObject().get("msg").getAsString();
	}

	/** The raw reply (on success), the entity or the failure text, and whether it came. */
	private static Object[] answer(Consumer<RequestCallback> send) throws Exception {
		Object[] answer = new Object[3];
		send.accept(new RequestCallback() {
			@Override
			public void onSuccess(int msgId, String raw, Object entity) {
				answer[0] = raw;
				answer[1] = entity;
				answer[2] = true;
			}

			@Override
			public void onFailure(int msgId, String error) {
				answer[1] = error;
				answer[2] = true;
			}
		});
		waitUntil(() -> answer[2] != null);
		return answer;
	}

	/** The texts of all visible TextViews (buttons too) on the screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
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
		return visibleTexts(dialog.getWindow().getDecorView());
	}

	/** The texts of the visible TextViews under the view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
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
