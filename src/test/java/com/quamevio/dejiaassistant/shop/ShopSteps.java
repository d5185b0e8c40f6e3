package com.quamevio.dejiaassistant.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.CarActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.entity.AddressEntity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.ShopState;
import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** Steps the shop tests share: the shop's server state, the cart, checking out, paying. */
public final class ShopSteps {
	private ShopSteps() {
	}

	static ShopState shop() {
		return BackendServer.get().store.get(ShopState.class);
	}

	public static ShopState.CartLine putInCart(Store.Member member, String category, String code, String coderms, int qty) {
		ShopState.CartLine line = new ShopState.CartLine();
		line.id = BackendServer.get().store.newId("S");
		line.memberNo = member.no;
		line.category = category;
		line.goodsCode = code;
		line.coderms = coderms;
		line.qty = qty;
		shop().cart.add(line);
		return line;
	}

	/** The cart screen, once its lines are shown */
	static Activity cart() throws Exception {
		CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
		TestSupport.waitUntil(() -> ((ExpandableListView) car.findViewById(R.id.exListView)).getExpandableListAdapter() != null);
		return car;
	}

	/** Opens the cart and checks out all its lines: the confirm-order screen once the order to confirm is shown. */
	static Activity checkout() throws Exception {
		Activity car = cart();
		car.findViewById(R.id.ll_pay).performClick();
		Activity submit = TestSupport.startNext(car);
		TestSupport.waitUntil(() -> ((ViewGroup) submit.findViewById(R.id.ll_container)).getChildCount() > 0);
		return submit;
	}

	/** Picks the delivery address as the address list (opened by the address row) hands it back. */
	public static void pickAddress(Activity submit) {
		AddressEntity.AddressItem address = new AddressEntity.AddressItem();
		address.address_id = "A1";
		address.addr_status = "Y";
		address.accepter = "Li Lei";
		address.mobilephone = "13800000000";
		address.province_lv1_name = "Beijing";
		address.province_lv2_name = "Beijing";
		address.district = "Chaoyang";
		address.consign_addr = "1 Garden Road";
		MyApplication.getInstance().addressList.add(address);
		submit.findViewById(R.id.ll_address).performClick();
		Intent picker = shadowOf(submit).getNextStartedActivity();
		shadowOf(submit).receiveResult(picker, 200, new Intent().putExtra("select", address));
	}

	/** Taps the pay bar and picks a pay type from the sheet ("Quick pay", "Wallet balance", ...). */
	public static void submitAndPayBy(Activity submit, String payType) {
		submit.findViewById(R.id.ll_pay).performClick();
		TestSupport.tap(ShadowDialog.getLatestDialog(), payType);
	}}
