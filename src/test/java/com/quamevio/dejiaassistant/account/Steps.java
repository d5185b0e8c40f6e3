package com.quamevio.dejiaassistant.account;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.view.LockPatternView;

import org.robolectric.shadows.ShadowToast;

import backend.AccountArea;
import backend.BackendServer;

/** What a user does on the account screens: type, tap, read the code the server sent, draw. */
final class Steps {
	private Steps() {
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The code the server "sent" to the phone or e-mail for the purpose (key_type), once it has. */
	static String code(String to, String keyType) throws Exception {
		TestSupport.waitUntil(() -> state().code(to, keyType) != null);
		return state().code(to, keyType);
	}

	static AccountArea.State state() {
		return BackendServer.get().store.get(AccountArea.State.class);
	}

	/** Draws a pattern through the cells (0-8, row by row) with one finger. */
	static void draw(LockPatternView pad, int... cells) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = (cells[i] % 3 + 0.5f) * pad.getWidth() / 3, y = (cells[i] / 3 + 0.5f) * pad.getHeight() / 3;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}
}
