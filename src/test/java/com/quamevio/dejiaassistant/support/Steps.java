package com.quamevio.dejiaassistant.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.TestSupport;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import backend.ServiceArea;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the customer-service screens: tap a text, come back from a screen, pick a photo. */
final class Steps {
	private Steps() {
	}

	static ServiceArea.State state() {
		return BackendServer.get().store.get(ServiceArea.State.class);
	}

	/** Taps the visible text: a list row through its list, else the nearest clickable view that holds it. */
	static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				list.performItemClick(view, list.getPositionForView(view), 0);
				TestSupport.idleFor(100);
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
		TestSupport.idleFor(100);
	}

	static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The screen that the given one starts next, once it has (server replies may come first). */
	static Activity next(Activity from) throws Exception {
		TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return TestSupport.startNext(from);
	}

	/** Hands the finished child's result back to the screen that started it. */
	static void back(Activity from, Activity child) {
		ShadowActivity shadow = shadowOf(child);
		shadowOf(from).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		TestSupport.idleFor(100);
	}

	/** A photo in the gallery (a small JPEG file) */
	static String photo(Activity activity, String name) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}
}
