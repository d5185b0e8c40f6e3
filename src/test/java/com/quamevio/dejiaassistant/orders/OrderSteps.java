package com.quamevio.dejiaassistant.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.ServiceProcessDetailsActivity;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.myorder.OrderDetailsActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
		JsonObject reply = post("/aspf/mall/immediate/submit", obj("address_id", "A1", "items", Collections.singletonList(item)));
		String no = reply.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("subitems").get(0).getAsJsonObject()
				.get("order_no").getAsString();
		return shop().orders.get(no);
	}

	/** Sends a request as the logged-in app would and returns the reply */
	static JsonObject post(String path, JsonObject body) throws Exception {
		body.addProperty("token", AppSettings.getInstance().getToken());
		HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("serviceUrl") + path).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Applies for after-sales on the order's first line (as the apply forms send it): the new case */
	static OrderState.Case apply(ShopState.Order o, String applyType, int count) throws Exception {
		ShopState.OrderLine line = o.lines.get(0);
		JsonObject reply = post("/aspf/member/order/service_apply", obj("order_no", o.no, "goods_code", line.goodsCode,
				"goods_coderms", line.coderms, "combined_no", line.combo ? line.goodsCode : "", "apply_type", applyType,
				"apply_count", String.valueOf(count), "apply_reason", applyType + "1", "service_comment", "Broken", "address_id", "A1"));
		return state().cases.get(reply.get("data_string").getAsString());
	}

	/** The after-sales progress screen of a case, once the case is shown */
	static ServiceProcessDetailsActivity progress(String serviceNo) throws Exception {
		ServiceProcessDetailsActivity screen = Robolectric.buildActivity(ServiceProcessDetailsActivity.class,
				new Intent().putExtra("service_no", serviceNo)).setup().get();
		TextView no = screen.findViewById(R.id.tv_order_no);
		TestSupport.waitUntil(() -> serviceNo.contentEquals(no.getText()));
		return screen;
	}

	/** A photo on the device, in the picture store the picker lists */
	static File photo(String name) throws Exception {
		if (Pictures.app != RuntimeEnvironment.getApplication()) {
			Pictures.app = RuntimeEnvironment.getApplication();
			Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		}
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** The device's picture store (the media provider) with the photos a test put there, newest first */
	public static class Pictures extends ContentProvider {
		static final List<String> files = new ArrayList<String>();
		static Object app;

		@Override
		public boolean onCreate() {
			files.clear();
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(columns);
			for (String file : files) {
				rows.addRow(new Object[]{file});
			}
			return rows;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			files.add(0, values.getAsString(MediaStore.Images.Media.DATA));
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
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
