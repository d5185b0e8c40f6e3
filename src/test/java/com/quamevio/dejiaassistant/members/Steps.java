package com.quamevio.dejiaassistant.members;

import android.app.Activity;
import android.content.Intent;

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

/** Steps of this package's tests: a member network, screens opened as the app opens them. */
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

	static void waitForText(Activity activity, String text) throws Exception {
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(activity).contains(text));
	}}
