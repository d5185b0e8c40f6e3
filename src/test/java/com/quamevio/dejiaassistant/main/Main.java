package com.quamevio.dejiaassistant.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.entity.PostersEntity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Steps on the main screen shared by this package's tests. */
final class Main {
	private Main() {
	}

	static MainActivity open() {
		return open(null);
	}

	/** The main screen as the app starts it, optionally with the poster a banner or push hands it. */
	static MainActivity open(PostersEntity.PostersItem poster) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (poster != null) {
			intent.putExtra("postersItem", poster);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.idleFor(100);
		return main;
	}

	/** The intent of the next screen of the given kind that the activity started (earlier others are passed over). */
	static Intent started(Activity from, Class<? extends Activity> type) {
		Intent next;
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (type.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
				return next;
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	/** As started(), waiting on the main looper until the screen is started (after a reply from the server). */
	static Intent awaitStarted(Activity from, Class<? extends Activity> type) throws Exception {
		Intent[] found = new Intent[1];
		TestSupport.waitUntil(() -> {
			for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
				found[0] = type.getName().equals(next.getComponent().getClassName()) ? next : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	static int visibleTabs(MainActivity main) {
		TabWidget tabs = main.tabHost.getTabWidget();
		int visible = 0;
		for (int i = 0; i < tabs.getTabCount(); i++) {
			visible += tabs.getChildTabViewAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return visible;
	}

	/** Taps the tab's indicator, as a user does. */
	static void tap(MainActivity main, int tab) {
		main.tabHost.getTabWidget().getChildTabViewAt(tab).performClick();
		TestSupport.idleFor(100);
	}

	static Fragment current(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag(main.tabHost.getCurrentTabTag());
	}

	/** The TextView that shows exactly this text, or null. */
	static TextView findText(View view, String text) {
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

	/** Taps the text where a user sees it: the nearest clickable view that holds it. */
	static void clickText(Activity activity, String text) {
		clickText(activity.getWindow().getDecorView(), text);
	}

	static void clickText(Dialog dialog, String text) {
		clickText(dialog.getWindow().getDecorView(), text);
	}

	private static void clickText(View root, String text) {
		View view = findText(root, text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		TestSupport.idleFor(100);
	}

	/** Types the digits on the pay-password dialog's keypad and confirms. */
	static void typePayPassword(Dialog dialog, String digits) {
		for (char digit : digits.toCharArray()) {
			int id = dialog.getContext().getResources().getIdentifier("tv_" + digit, "id", dialog.getContext().getPackageName());
			dialog.findViewById(id).performClick();
		}
		dialog.findViewById(R.id.btn_choose_right).performClick();
	}
}
