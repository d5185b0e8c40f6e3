package com.quamevio.dejiaassistant.money;

import android.app.Dialog;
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

/** Steps the money tests share: the area's state, a member's bank card, the SMS code and pay password dialog. */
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
