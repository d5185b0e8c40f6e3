package com.quamevio.dejiaassistant.members;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamevio.dejiaassistant.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import backend.LoginArea;
import backend.ShopState;
import backend.Store;

import static backend.BackendServer.obj;
import static org.robolectric.Shadows.shadowOf;

/** Steps of this package's tests: a member network, screens opened as the app opens them, taps. */
final class Steps {
	private Steps() {
	}

	/** An active member with the given name and PV, recommended by presenter and placed under setter in market area */
	static Store.Member member(BackendServer server, Store.Member presenter, Store.Member setter, String area, String name, int pv) {
		Store.Member m = server.store.addMember(LoginArea.md5("secret1"), LoginArea.md5("123456"));
		m.presenterNo = presenter.no;
		m.setterNo = setter.no;
		m.extra.put("anzhi_area", area);
		m.extra.put("name", name);
		m.pv = pv;
		return m;
	}

	/** An order the member buys at once at the checkout (its submit, as the confirm-order screen sends it): unpaid, to address A1 */
	static ShopState.Order order(BackendServer server, Store.Member owner, String code, int count) throws Exception {
		JsonObject item = obj("goods_category", code.startsWith("G") ? code.substring(1, 2) : "4", "goods_code", code,
				"goods_count", String.valueOf(count));
		HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("serviceUrl") + "/aspf/mall/immediate/submit").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(obj("token", server.store.login(owner), "address_id", "A1", "items", new Object[]{item})
				.toString().getBytes(StandardCharsets.UTF_8));
		JsonObject reply = JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
		return server.store.get(ShopState.class).orders.get(reply.getAsJsonArray("items").get(0).getAsJsonObject()
				.getAsJsonArray("subitems").get(0).getAsJsonObject().get("order_no").getAsString());
	}

	/** Such an order, paid as the payment service would pay it: its number */
	static String paidOrder(BackendServer server, Store.Member owner, String code, int count) throws Exception {
		ShopState.Order o = order(server, owner, code, count);
		server.store.get(ShopState.class).markPaid(o, "1");
		return o.no;
	}

	/** The screen started with an intent of the given extras, set up and given a moment */
	static <T extends Activity> T open(Class<T> type, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof java.io.Serializable && !(extras[i + 1] instanceof String)) {
				intent.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.idleFor(100);
		return activity;
	}

	/** The intent of the next screen of the given kind that the activity started (waiting for it on the main looper) */
	static Intent started(Activity from, Class<? extends Activity> type) throws Exception {
		Intent[] found = new Intent[1];
		TestSupport.waitUntil(() -> {
			for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
				found[0] = type.getName().equals(next.getComponent().getClassName()) ? next : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Starts the screen the intent names, as the app would */
	static Activity next(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.idleFor(100);
		return activity;
	}

	static void waitForText(Activity activity, String text) throws Exception {
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(activity).contains(text));
	}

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

	/** Taps the list row that shows the text */
	static void tapRow(Activity activity, String text) {
		tapRow(activity.getWindow().getDecorView(), text);
	}

	static void tapRow(android.app.Dialog dialog, String text) {
		TestSupport.idleFor(100);
		tapRow(dialog.getWindow().getDecorView(), text);
	}

	private static void tapRow(View root, String text) {
		View row = findText(root, text);
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		TestSupport.idleFor(100);
	}

	/** Taps the nearest clickable view that holds the text */
	static void tap(View root, String text) {
		View view = findText(root, text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		TestSupport.idleFor(100);
	}

	/** Types the digits on the pay-password dialog's keypad and confirms */
	static void typePayPassword(android.app.Dialog dialog, String digits) {
		for (char digit : digits.toCharArray()) {
			int id = dialog.getContext().getResources().getIdentifier("tv_" + digit, "id", dialog.getContext().getPackageName());
			dialog.findViewById(id).performClick();
		}
		dialog.findViewById(com.quamevio.dejiaassistant.R.id.btn_choose_right).performClick();
	}

	/** The msg of the server's reply to a request the app's API sends (or the failure) */
	static String reply(java.util.function.Consumer<com.quamevio.dejiaassistant.callback.RequestCallback> request) throws Exception {
		String[] reply = new String[1];
		request.accept(new com.quamevio.dejiaassistant.callback.RequestCallback() {
			@Override
			public void onSuccess(int id, String raw, Object entity) {
				reply[0] = com.google.gson.JsonParser.parseString(raw).getAsJsonObject().get("msg").getAsString();
			}

			@Override
			public void onFailure(int id, String error) {
				reply[0] = error;
			}
		});
		TestSupport.waitUntil(() -> reply[0] != null);
		return reply[0];
	}
}
