package com.quamevio.dejiaassistant.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.myorder.OrderDetailsActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import backend.AddressArea;
import backend.BackendServer;
import backend.OrderArea;
import backend.OrderState;
import backend.ShopState;
import backend.Store;

import static backend.BackendServer.obj;

/** Steps the order and after-sales tests share: orders placed through checkout, the seller's work, screens and dialogs. */
public final class OrderSteps {
	private OrderSteps() {
	}

	static ShopState shop() {
		return BackendServer.get().store.get(ShopState.class);
	}

	static OrderState state() {
		return BackendServer.get().store.get(OrderState.class);
	}

	/** A delivery address of the member on the server, and in the app's list as the address screens leave it */
	static JsonObject address(Store.Member member, String id, String name) {
		JsonObject a = obj("address_id", id, "accepter", name, "mobilephone", "13900000000", "province_lv1_name", "Zhejiang",
				"province_lv2_name", "Hangzhou", "district", "Xihu", "consign_addr", "1 Lake Road", "addr_status", "Y");
		BackendServer.get().store.get(AddressArea.AddressState.class).of(member).add(a);
		AddressEntity.AddressItem item = new AddressEntity.AddressItem();
		item.address_id = id;
		item.accepter = name;
		item.mobilephone = "13900000000";
		item.consign_addr = "1 Lake Road";
		item.addr_status = "Y";
		MyApplication.getInstance().addressList.add(item);
		return a;
	}

	/** Buys at once through checkout (the server's submit, delivered to address A1): the new unpaid order */
	static ShopState.Order place(String category, String code, String coderms, int count, String... coupon) throws Exception {
		JsonObject item = obj("goods_category", category, "goods_code", code, "goods_coderms", coderms, "goods_count", String.valueOf(count),
				"coupon_code", coupon.length > 0 ? coupon[0] : "");
		JsonObject body = obj("token", AppSettings.getInstance().getToken(), "address_id", "A1", "items", Collections.singletonList(item));
		HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("serviceUrl") + "/aspf/mall/immediate/submit").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		JsonObject reply = JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
		String no = reply.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("subitems").get(0).getAsJsonObject()
				.get("order_no").getAsString();
		return shop().orders.get(no);
	}

	/** An order paid (as the payment service would) and sent by the seller */
	static ShopState.Order shipped(String category, String code, String coderms, int count) throws Exception {
		ShopState.Order o = place(category, code, coderms, count);
		shop().markPaid(o, "2");
		OrderArea.ship(BackendServer.get(), o.no, "SF Express", "SF" + o.no.substring(1));
		return o;
	}

	/** The order details as the order list opens them, once the order is shown */
	static OrderDetailsActivity details(ShopState.Order o) throws Exception {
		OrderDetailsActivity screen = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent().putExtra("order_no", o.no).putExtra("order_type", o.type)).setup().get();
		TextView no = screen.findViewById(R.id.tv_order_no);
		TestSupport.waitUntil(() -> o.no.contentEquals(no.getText()));
		return screen;
	}

	/** Taps the right (confirming) button of the latest two-button dialog. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right).performClick();
	}

	/** Picks a row of the latest menu dialog. */
	static void pick(int position) {
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = menu.findViewById(R.id.listview_dialog_menu);
		items.performItemClick(items.getChildAt(position), position, 0);
	}

	static boolean shows(Activity screen, String text) {
		for (String each : TestSupport.visibleTexts(screen)) {
			if (each.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Clicks the first visible view below root whose text is the given one. */
	static boolean clickText(View root, String text) {
		if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root.performClick();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (clickText(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
