package com.quamevio.dejiaassistant.money;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import backend.BackendServer;
import backend.MoneyArea;
import backend.Store;

/** Steps the money tests share: the area's state, a member's bank card, tapping a text, the SMS code and pay password dialog. */
final class Money {
	private Money() {
	}

	/** The SMS codes the server sent and that were not used yet */
	static java.util.Map<String, String> codes() {
		return MoneyArea.codes(BackendServer.get());
	}

	static MoneyArea.State state() {
		return BackendServer.get().store.get(MoneyArea.State.class);
	}

	/** A bank card the member added earlier, as the server holds it */
	static JsonObject card(Store.Member m, String id, String no) {
		JsonObject card = BackendServer.obj("user_bank_id", id, "bank_name", "ICBC", "bank_account_no", no, "name", "Li Lei",
				"bank_account_type", 2);
		state().cards.computeIfAbsent(m.no, k -> new java.util.ArrayList<JsonObject>()).add(card);
		return card;
	}

	/** A request to the server as another member's app would send it */
	static JsonObject call(String path, Object... params) throws Exception {
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
				+ BackendServer.get().port() + BackendServer.PREFIX + path).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(BackendServer.obj(params).toString().getBytes("UTF-8"));
		return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(http.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	static void setContract(Store.Member m, String amount) {
		state().contract.put(m.no, new BigDecimal(amount));
	}

	/** Taps the first visible view whose text is the given one (or its clickable parent), else the list item of that text */
	static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			if (!tapItem(root, text)) {
				throw new AssertionError("no view shows " + text);
			}
			return;
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				list.performItemClick(view, list.getPositionForView(view), 0);
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static boolean tapItem(View view, String text) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				View item = ((android.widget.Adapter) list.getAdapter()).getView(i, null, list);
				if (find(item, text) != null || text.equals(String.valueOf(list.getItemAtPosition(i)))) {
					return list.performItemClick(null, i, i);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapItem(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The texts of the visible text views under a view, in layout order */
	static java.util.List<String> texts(View view) {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** How many replies with this request code the app has received (JsonRequest logs each before handing it on) */
	static long replied(int code) {
		return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("response " + code + ":")).count();
	}


	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** In the SMS code dialog: asks for the code, reads it where it was "sent", types it with the pay password and confirms. */
	static Dialog confirmWithCode(Store.Member m, String keyType, String payPassword) throws Exception {
		Dialog dialog = dialog();
		dialog.findViewById(R.id.tv_get_code).performClick();
		TestSupport.waitUntil(() -> codes().containsKey(m.mobile + "|" + keyType) && !dialog.findViewById(R.id.tv_get_code).isEnabled());
		((TextView) dialog.findViewById(R.id.et_code)).setText(codes().get(m.mobile + "|" + keyType));
		((TextView) dialog.findViewById(R.id.et_pay_pwd)).setText(payPassword);
		dialog.findViewById(R.id.btn_choose_right).performClick();
		return dialog;
	}
}
