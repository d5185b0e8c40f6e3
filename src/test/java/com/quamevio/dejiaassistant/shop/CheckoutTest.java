/*
 * Drives the shop's checkout under Robolectric against the in-process backend. Each test resets
 * the server and logs in member "1". It fills the server-side cart through ShopSteps, walks the
 * confirm-order screen, and then checks the orders, stock, coupons and balances the backend holds.
 * Some tests skip the screens and call MallApi directly through TestSupport.reply to reach the
 * payment and pricing rules. The order list is read by position, so the checks take the order
 * submitted first at index 0.
 */
package com.quamevio.dejiaassistant.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.CouponActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.OrderSuccessActivity;
import com.quamevio.dejiaassistant.activity.SubmitOrderActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.api.MallApi;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.entity.AddressEntity;
import com.quamevio.dejiaassistant.entity.BaseEntity;
import com.quamevio.dejiaassistant.entity.GetMoneyParams;
import com.quamevio.dejiaassistant.entity.MapEntity;
import com.quamevio.dejiaassistant.entity.SubmitOrderEntity;
import com.quamevio.dejiaassistant.myorder.MyOrderActivity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;
import backend.MoneyArea;
import backend.ShopState;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirming and submitting an order, coupons, paying from a balance or the quick-pay page. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
	/**
	 * Made anew before each test; its no keys the cart, the wallet balances and the orders on the
	 * server.
	 */
	private Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
	}

	/**
	 * A copy of the order map's values, so the list stays fixed while the server keeps changing;
	 * callers that wait for new orders call this again inside waitUntil.
	 */
	static List<ShopState.Order> orders() {
		return new ArrayList<ShopState.Order>(ShopSteps.shop().orders.values());
	}

	@Test
	public void submittingCreatesAnUnpaidOrderPerTypeAndEmptiesTheCart() throws Exception {
		// Two lines of different order types: the ￥1066.0 total is 268 for one G1002 plus 798 for
		// the two C4001 sets, and submitting splits them into one order per type.
		ShopSteps.putInCart(member, "1", "G1002", "G1002-1", 1);
		ShopSteps.putInCart(member, "4", "C4001", "", 2);
		Activity submit = ShopSteps.checkout();
		assertTrue(TestSupport.visibleTexts(submit).contains("￥1066.0"));
		// Paying before an address is picked is refused with a toast asking for the address.
		submit.findViewById(R.id.ll_pay).performClick();
		assertEquals("您还没填写地址...", TestSupport.toast());

		ShopSteps.pickAddress(submit);
		((EditText) submit.findViewById(R.id.et_comment)).setText("Leave at the door");
		ShopSteps.submitAndPayBy(submit, "Wallet balance");
		// With the wallet chosen, the orders already exist when the pay-password dialog appears,
		// so the server checks below need only that dialog.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayPwdDialog);

		// The confirm screen has already set result code 2000 once the orders were made.
		assertEquals(2000, shadowOf(submit).getResultCode());
		List<ShopState.Order> orders = orders();
		assertEquals(2, orders.size());
		assertEquals("1", orders.get(0).type);
		assertEquals(268.0, orders.get(0).payPrice, 0.001);
		assertEquals("4", orders.get(1).type);
		assertEquals(798.0, orders.get(1).payPrice, 0.001);
		// The set line's second item counts 4 for the 2 sets ordered.
		assertEquals(4, orders.get(1).lines.get(0).contents.get(1).count);
		for (ShopState.Order o : orders) {
			assertEquals(ShopState.UNPAID, o.status);
			assertEquals("A1", o.addressId);
			assertEquals("Leave at the door", o.comment);
		}
		// All checked-out lines leave the cart, and the set's stock is 8 once the 2 sets are
		// taken.
		assertTrue(ShopSteps.shop().cartOf(member.no).isEmpty());
		assertEquals(8, ShopSteps.shop().combos.get("C4001").stock);

		// giving up the password, and confirming it, opens the orders just created
		ShadowDialog.getLatestDialog().onBackPressed();
		// Confirming the prompt starts the order list and finishes the confirm screen; idleFor
		// lets that start run before it is checked.
		TestSupport.confirm();
		TestSupport.idleFor(100);
		TestSupport.started(submit, MyOrderActivity.class);
		assertTrue(submit.isFinishing());
	}

	@Test
	public void theDefaultAddressIsTakenWithoutPickingOne() throws Exception {
		// An address with addr_status "Y" is put in the app's list before the screen opens, so it
		// is shown and used without ll_address being tapped.
		AddressEntity.AddressItem home = new AddressEntity.AddressItem();
		home.address_id = "A1";
		home.addr_status = "Y";
		home.accepter = "Li Lei";
		MyApplication.getInstance().addressList.add(home);
		ShopSteps.putInCart(member, "3", "G3001", "G3001-1", 1);
		Activity submit = ShopSteps.checkout();
		assertTrue(TestSupport.visibleTexts(submit).contains("Li Lei"));
		ShopSteps.submitAndPayBy(submit, "Quick pay");
		// Quick pay asks for no password, so waiting for the order to appear is enough.
		TestSupport.waitUntil(() -> !orders().isEmpty());
		assertEquals("A1", orders().get(0).addressId);
	}

	@Test
	public void aSetBoughtAtOnceBecomesAnOrderWithoutTheCart() throws Exception {
		ShopState.CartLine kept = ShopSteps.putInCart(member, "4", "C4002", "", 1);
		// combinedItemNo and count open the screen for a set bought directly: count 2 at 229 each
		// gives ￥458.0, and the cart line kept for another set stays in the cart.
		Activity submit = Robolectric.buildActivity(SubmitOrderActivity.class,
				new Intent().putExtra("combinedItemNo", "C4002").putExtra("count", "2")).setup().get();
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(submit).contains("￥458.0"));
		ShopSteps.pickAddress(submit);
		ShopSteps.submitAndPayBy(submit, "Quick pay");
		TestSupport.waitUntil(() -> !orders().isEmpty());

		ShopState.Order order = orders().get(0);
		assertEquals("4", order.type);
		assertEquals(2, order.lines.get(0).count);
		assertEquals(458.0, order.payPrice, 0.001);
		// The stock is 3 once the 2 sets are taken.
		assertEquals(3, ShopSteps.shop().combos.get("C4002").stock);
		assertEquals(Collections.singletonList(kept), ShopSteps.shop().cartOf(member.no));
	}

	@Test
	public void payingFromTheWalletShowsTheSuccessScreen() throws Exception {
		// A balance of 100 pays for two G1004 at 18 each: the success screen shows ¥36.0, and
		// 64.00 is left.
		wallet().wallet.put(member.no, new BigDecimal("100"));
		ShopSteps.putInCart(member, "1", "G1004", "G1004-1", 2);
		Activity submit = ShopSteps.checkout();
		ShopSteps.pickAddress(submit);
		ShopSteps.submitAndPayBy(submit, "Wallet balance");
		// 123456 is the pay password the backend accepts for this member, as the payment test also
		// shows.
		TestSupport.typePayPassword("123456");
		// The success screen starts only after payment returns, so the test waits for a pending
		// start before building it.
		TestSupport.waitUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);

		Activity success = TestSupport.startNext(submit);
		assertTrue(success instanceof OrderSuccessActivity);
		ShopState.Order order = orders().get(0);
		List<String> texts = TestSupport.visibleTexts(success);
		assertTrue(texts.contains("Wallet balance"));
		assertTrue(texts.contains("¥36.0"));
		assertTrue(texts.contains(order.no));
		assertEquals(ShopState.PAID, order.status);
		assertEquals(new BigDecimal("64.00"), wallet().wallet(member.no));
	}

	/** The balances of the members' wallets and e-currency */
	static MoneyArea.State wallet() {
		return BackendServer.get().store.get(MoneyArea.State.class);
	}

	/** An order of one line, submitted through the app's API as the confirm-order screen does */
	static String submitOrder(Store.Member member, String code, int qty) throws Exception {
		// The params mirror one cart line: its id, order type "1", and shopping_coupon holding the
		// line id with an empty part after the colon.
		GetMoneyParams line = new GetMoneyParams();
		line.shopping_car_id = ShopSteps.putInCart(member, "1", code, code + "-1", qty).id;
		line.order_type = "1";
		line.shopping_coupon = line.shopping_car_id + ":";
		// submitCar gets the member, address A1, two nulls, the one line and "N"; the number of
		// the first sub-order is returned.
		SubmitOrderEntity made = (SubmitOrderEntity) TestSupport.reply(cb -> ApiManager.getInstance().getMallApi()
				.submitCar(cb, member.no, "A1", null, null, Collections.singletonList(line), "N"));
		return made.items.get(0).subitems.get(0).order_no;
	}

	@Test
	public void paymentChecksThePasswordTheBalanceAndTheOrder() throws Exception {
		String order = submitOrder(member, "G1002", 1);
		MallApi mall = ApiManager.getInstance().getMallApi();
		// A wrong password is refused with 4 tries left, and the right one fails on the empty
		// wallet with a message that the balance is too low.
		BaseEntity reply = (BaseEntity) TestSupport.reply(cb -> mall.payCarByAlipay(cb, member.no, order, "268", "654321"));
		assertEquals("支付密码错误，还可以输入4次", reply.msg);
		reply = (BaseEntity) TestSupport.reply(cb -> mall.payCarByAlipay(cb, member.no, order, "268", "123456"));
		assertEquals("钱包余额不足", reply.msg);

		// Paying the same order through the contract recharge call from 300 takes its 268: 32.00
		// remain and payType becomes "3", after which a wallet payment is refused because the
		// order no longer awaits payment.
		wallet().contract.put(member.no, new BigDecimal("300"));
		reply = (BaseEntity) TestSupport.reply(cb -> ApiManager.getInstance().getContractApiAlt().recharge(cb, "1", order, "123456"));
		assertTrue(reply.isSuccess());
		assertEquals("3", ShopSteps.shop().orders.get(order).payType);
		assertEquals(new BigDecimal("32.00"), wallet().contract(member.no));
		reply = (BaseEntity) TestSupport.reply(cb -> mall.payCarByAlipay(cb, member.no, order, "268", "123456"));
		assertEquals("订单" + order + "不是待付款订单", reply.msg);

		String other = submitOrder(member, "G1004", 1);
		// After five wrong passwords in a row, ret 200127 comes back, and it still comes back for
		// the right password afterwards.
		for (int i = 0; i < 5; i++) {
			reply = (BaseEntity) TestSupport.reply(cb -> mall.payCarByAlipay(cb, member.no, other, "18", "111111"));
		}
		assertEquals("200127", reply.ret);
		reply = (BaseEntity) TestSupport.reply(cb -> mall.payCarByAlipay(cb, member.no, other, "18", "123456"));
		assertEquals("200127", reply.ret);
	}

	/** The coupon screen the line's coupon row opens, started as the confirm-order screen asks */
	static Activity couponScreen(Activity submit) {
		// Child 1 of ll_container is taken as the goods line, and its coupon row starts
		// CouponActivity. The started intent is replayed into a real activity, so the pick can be
		// handed back.
		ViewGroup line = (ViewGroup) ((ViewGroup) submit.findViewById(R.id.ll_container)).getChildAt(1);
		line.findViewById(R.id.ll_coupon).performClick();
		Intent open = shadowOf(submit).getNextStartedActivity();
		return Robolectric.buildActivity(CouponActivity.class, open).setup().get();
	}

	@Test
	public void aCouponChosenForALineLowersThePriceAndIsUsedByTheOrder() throws Exception {
		// A type "1" coupon takes 20 off with a threshold of 100, on two G1001 at 128 each: 256
		// minus 20 is the ￥236.0 shown and charged.
		ShopState.Coupon coupon = ShopSteps.shop().addCoupon(member.no, "20 off tea", "1", 20, 100, "G1001");
		ShopSteps.putInCart(member, "1", "G1001", "G1001-1", 2);
		Activity submit = ShopSteps.checkout();
		Activity coupons = couponScreen(submit);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(coupons).contains("20 off tea"));
		((PullToRefreshListView) coupons.findViewById(R.id.pullToRefreshListView)).getRefreshableView().performItemClick(null, 1, 0);
		assertTrue(coupons.isFinishing());
		// A valid pick finishes the coupon screen. Robolectric does not carry results between
		// separately built activities, so the result is passed to the confirm screen by hand.
		shadowOf(submit).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(submit).contains("￥236.0"));
		assertTrue(TestSupport.visibleTexts(submit).contains("已选择1张优惠券"));

		ShopSteps.pickAddress(submit);
		ShopSteps.submitAndPayBy(submit, "Quick pay");
		TestSupport.waitUntil(() -> !orders().isEmpty());
		assertEquals(236.0, orders().get(0).payPrice, 0.001);
		// The coupon records the number of the order that used it.
		assertEquals(orders().get(0).no, coupon.usedBy);
	}

	@Test
	public void couponsMeetTheirThresholdRateAndSingleUse() throws Exception {
		// The 50-off coupon needs 300, more than the line's 256, so picking it toasts the
		// threshold and keeps the coupon screen open.
		ShopSteps.shop().addCoupon(member.no, "50 off over 300", "1", 50, 300, "G1001");
		ShopState.Coupon rate = ShopSteps.shop().addCoupon(member.no, "20% off tea", "3", 0.8, 0, "G1001");
		ShopState.Coupon general = ShopSteps.shop().addCoupon(member.no, "10 off any", "1", 10, 0, "");
		ShopState.CartLine line = ShopSteps.putInCart(member, "1", "G1001", "G1001-1", 2);
		Activity submit = ShopSteps.checkout();
		Activity coupons = couponScreen(submit);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(coupons).contains("50 off over 300"));
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		list.performItemClick(null, 1, 0);
		assertEquals("消费满￥300才可以使用", TestSupport.toast());
		assertFalse(coupons.isFinishing());

		// Priced through the API instead: the type "3" coupon's 0.8 rate on 256 gives 204.80, and
		// the general 10-off code passed for the whole order leaves 194.80.
		GetMoneyParams withRate = new GetMoneyParams();
		withRate.shopping_car_id = line.id;
		withRate.coupon_code = rate.code;
		List<GetMoneyParams> lines = Collections.singletonList(withRate);
		MapEntity price = (MapEntity) TestSupport.reply(cb -> ApiManager.getInstance().getMallApi().requestCarGetMoney(cb, general.code, lines, "N"));
		assertEquals("194.80", price.items.get(0).get("pay_price"));
		// Once the rate coupon is marked as used by another order, the same request fails with a
		// message that the coupon cannot be used.
		rate.usedBy = "D1";
		price = (MapEntity) TestSupport.reply(cb -> ApiManager.getInstance().getMallApi().requestCarGetMoney(cb, "", lines, "N"));
		assertEquals("优惠券不可用", price.msg);
	}

	@Test
	public void quickPayPageShowsTheOrderUnpaidUntilThePaymentServicePaysIt() throws Exception {
		ShopSteps.putInCart(member, "3", "G3001", "G3001-1", 1);
		Activity submit = ShopSteps.checkout();
		ShopSteps.pickAddress(submit);
		ShopSteps.submitAndPayBy(submit, "Quick pay");
		// Quick pay starts FastPayActivity, whose WebView loads the order's payUrl; the backend
		// page there lists the order number, ￥89.00 for one G3001, and the pending-payment status.
		TestSupport.waitUntil(() -> shadowOf(submit).peekNextStartedActivity() != null);
		Activity page = TestSupport.startNext(submit);
		assertTrue(page instanceof FastPayActivity);
		assertTrue(TestSupport.visibleTexts(page).contains("Quick pay"));

		ShopState.Order order = orders().get(0);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(order.payUrl, url);
		assertTrue(fetch(url).contains(order.no + ": ￥89.00 - 待付款"));
		// the payment service is not rebuilt: only the test, standing in for it, pays the order
		ShopSteps.shop().markPaid(order, "1");
		// After markPaid the same page shows the awaiting-shipment status instead.
		assertTrue(fetch(url).contains(order.no + ": ￥89.00 - 待发货"));
	}

	/**
	 * Reads the whole body as UTF-8: with the \A delimiter Scanner returns everything to the end
	 * of input as one token, and next() throws on an empty body.
	 */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		}
	}
}
