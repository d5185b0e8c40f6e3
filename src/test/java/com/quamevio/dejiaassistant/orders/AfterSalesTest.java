/*
 * Drives the after-sales screens against a fresh backend with the member's orders and cases made
 * by OrderSteps. The seller's side is played by calling AfterSalesArea directly: review, receiving
 * the goods, a repair quote. The member's side goes through the real screens or posts to the
 * server as the app would. Most tests move a case forward to a given step, open its progress
 * screen and act on the newest step's buttons. They then check the case's status, the shipments
 * and the wallet on the server. Address A1 set in setUp is the one the return parcel uses.
 */
package com.quamevio.dejiaassistant.orders;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.AfterSalesActivity;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.ServiceProcessDetailsActivity;
import com.quamevio.dejiaassistant.fragment.ServiceProcessFragment;
import com.quamevio.dejiaassistant.myorder.ApplyServiceActivity;
import com.quamevio.dejiaassistant.myorder.FanXiu_ExchangeGoods_ProgressActivity;
import com.quamevio.dejiaassistant.myorder.Return_MoneyOrGoods_ProgressActivity;
import com.quamevio.dejiaassistant.myorder.Write_WuLiu_InfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import backend.AfterSalesArea;
import backend.BackendServer;
import backend.MoneyArea;
import backend.OrderState;
import backend.ShopState;
import backend.Store;

import static backend.BackendServer.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After-sales: the after-sales screen, a case's progress, acting on its steps, the return parcel, paying a repair. */
@RunWith(RobolectricTestRunner.class)
public class AfterSalesTest {
	/**
	 * server is kept so that tests can call the seller-side AfterSalesArea steps and read the
	 * stores.
	 */
	private Store.Member member;
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		member = TestSupport.loginAs("1");
		// sendBack and the parcel form send address A1, so it must exist before any case is sent
		// back.
		OrderSteps.address(member, "A1", "Li Lei");
	}

	/** The newest step's action buttons on a case's progress screen */
	static View action(Activity progress, int button) {
		ListView steps = progress.findViewById(R.id.listview);
		return steps.getChildAt(0).findViewById(button);
	}

	/** Sends the goods back as the parcel form does (after the seller approved the case). */
	static void sendBack(OrderState.Case c, String parcel) throws Exception {
		OrderSteps.post("/aspf/member/order/service_logistic", obj("service_no", c.no, "ser_det_id", c.steps.get(0).id,
				"logistic_name", "EMS", "logistic_no", parcel, "comments", "", "address_id", "A1"));
	}

	/**
	 * Shipped orders are listed for after-sales and an unpaid one is not. The first apply button
	 * opens the form for its order with the offered service list. In the progress tab, a case
	 * opens its progress screen.
	 */
	@Test
	public void theAfterSalesScreenListsServiceableOrdersAndCases() throws Exception {
		ShopState.Order jar = OrderSteps.shipped("1", "G1003", "G1003-1", 2);
		ShopState.Order unpaid = OrderSteps.place("2", "G2002", "G2002-1", 1);
		ShopState.Order set = OrderSteps.shipped("4", "C4002", "", 1);
		OrderState.Case c = OrderSteps.apply(set, "2", 1);
		AfterSalesActivity screen = Robolectric.buildActivity(AfterSalesActivity.class).setup().get();
		TestSupport.waitUntil(() -> OrderSteps.shows(screen, jar.no) && OrderSteps.shows(screen, set.no));
		assertFalse(OrderSteps.shows(screen, unpaid.no));
		// clickText clicks the first match, here the button of the first order listed.
		assertTrue(OrderSteps.clickText(screen.getWindow().getDecorView(), "申请售后"));
		Intent apply = shadowOf(screen).getNextStartedActivity();
		assertEquals(ApplyServiceActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(jar.no, apply.getStringExtra("order_no"));
		assertEquals("0,2,3", apply.getStringExtra("apply_service"));

		OrderSteps.clickText(screen.findViewById(R.id.page_indicator), "售后进度");
		TestSupport.waitUntil(() -> OrderSteps.shows(screen, "售后单号:  " + c.no));
		// Only the progress fragment has the case list, so the fragments are searched by type.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof ServiceProcessFragment) {
				ListView cases = f.getView().findViewById(R.id.listview);
				cases.performItemClick(cases.getChildAt(0), 0, 0);
			}
		}
		Intent progress = shadowOf(screen).getNextStartedActivity();
		assertEquals(ServiceProcessDetailsActivity.class.getName(), progress.getComponent().getClassName());
		assertEquals(c.no, progress.getStringExtra("service_no"));
	}

	@Test
	public void aMixedOrderWithoutSetsIsListedAndSoAreTheOrdersAfterIt() throws Exception {
		ShopState.Order jar = OrderSteps.shipped("1", "G1003", "G1003-1", 2);
		ShopState.Order mixed = OrderSteps.shipped("1", "G1004", "G1004-1", 1);
		// The order type is changed after it was created, before the screen loads, so the list
		// gets it as a mixed order.
		mixed.type = "5";
		AfterSalesActivity screen = Robolectric.buildActivity(AfterSalesActivity.class).setup().get();
		TestSupport.waitUntil(() -> OrderSteps.shows(screen, mixed.no) && OrderSteps.shows(screen, jar.no));
	}

	/**
	 * Cancelling an open case gives result 879, marks it cancelled and frees the order line. A
	 * case the seller refused can then be closed, which sets CLOSED rather than CANCELLED.
	 */
	@Test
	public void followACaseThenCancelItAndCloseAFinishedOne() throws Exception {
		ShopState.Order o = OrderSteps.shipped("3", "G3002", "G3002-1", 2);
		OrderState.Case c = OrderSteps.apply(o, "3", 1);
		ServiceProcessDetailsActivity screen = OrderSteps.progress(c.no);
		assertTrue(TestSupport.visibleTexts(screen).containsAll(java.util.Arrays.asList("Juicer", "返修", "提交申请")));
		screen.findViewById(R.id.btn_close).performClick();
		TestSupport.confirm();
		TestSupport.waitUntil(screen::isFinishing);
		assertEquals(879, shadowOf(screen).getResultCode());
		assertEquals(OrderState.CANCELLED, c.status);
		// The line's service number is cleared, so the same order can take a new case at 698.
		assertEquals("", o.lines.get(0).serviceNo);

		OrderState.Case refused = OrderSteps.apply(o, "2", 2);
		AfterSalesArea.review(server, refused.no, false);
		ServiceProcessDetailsActivity done = OrderSteps.progress(refused.no);
		assertTrue(OrderSteps.shows(done, "审核未通过"));
		done.findViewById(R.id.btn_close).performClick();
		TestSupport.confirm();
		TestSupport.waitUntil(done::isFinishing);
		assertEquals(OrderState.CLOSED, refused.status);
	}

	/**
	 * A paid order that is not yet shipped. After the seller's approval, agreeing to the refund
	 * finishes the case and pays 116.00 into the wallet.
	 */
	@Test
	public void agreeToTheRefundAmount() throws Exception {
		ShopState.Order o = OrderSteps.place("1", "G1003", "G1003-2", 2);
		OrderSteps.shop().markPaid(o, "2");
		OrderState.Case c = OrderSteps.apply(o, "1", 2);
		AfterSalesArea.review(server, c.no, true);
		ServiceProcessDetailsActivity screen = OrderSteps.progress(c.no);
		assertTrue(OrderSteps.shows(screen, "确认退款金额"));
		action(screen, R.id.tv_operate).performClick();
		TestSupport.waitUntil(() -> OrderSteps.shows(screen, "退款成功"));

		assertEquals(OrderState.DONE, c.status);
		assertEquals(new BigDecimal("116.00"), server.store.get(MoneyArea.State.class).wallet(member.no));
		// Once the case is done, the close button is shown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_close).getVisibility());
	}

	/**
	 * Enters the return parcel with the first courier in the picker. It then corrects the number:
	 * one with a space is refused, and the new number replaces the old shipment.
	 */
	@Test
	public void enterTheReturnParcelAndCorrectIt() throws Exception {
		ShopState.Order o = OrderSteps.shipped("2", "G2001", "G2001-1", 1);
		OrderState.Case c = OrderSteps.apply(o, "2", 1);
		AfterSalesArea.review(server, c.no, true);
		ServiceProcessDetailsActivity screen = OrderSteps.progress(c.no);
		action(screen, R.id.tv_operate).performClick();
		Write_WuLiu_InfoActivity form = (Write_WuLiu_InfoActivity) TestSupport.startNext(screen);
		form.findViewById(R.id.ll_wuliu).performClick();
		// Picks the first courier in the list opened by the courier row.
		OrderSteps.pick(0);
		((EditText) form.findViewById(R.id.et_wuliu_order_no)).setText("SF12345");
		((EditText) form.findViewById(R.id.et_beizhu)).setText("Sent back today");
		form.findViewById(R.id.btn_commit).performClick();
		TestSupport.waitUntil(form::isFinishing);
		assertEquals(OrderState.RETURNED, c.status);
		assertEquals("SF Express", OrderSteps.state().shipments.get("SF12345").courier);
		TestSupport.waitUntil(() -> OrderSteps.shows(screen, "买家已寄回商品"));

		action(screen, R.id.tv_operate).performClick();
		Write_WuLiu_InfoActivity fix = (Write_WuLiu_InfoActivity) TestSupport.startNext(screen);
		EditText parcel = fix.findViewById(R.id.et_wuliu_order_no);
		// The correction form starts filled with the number sent before.
		assertEquals("SF12345", parcel.getText().toString());
		parcel.setText("SF 12345");
		fix.findViewById(R.id.btn_commit).performClick();
		assertEquals("物流单号仅输入字母和数字且长度为20", TestSupport.toast());
		parcel.setText("SF54321");
		fix.findViewById(R.id.btn_commit).performClick();
		TestSupport.waitUntil(fix::isFinishing);
		assertEquals("SF54321", c.steps.get(0).logisticNo);
		// The old number's shipment is removed, not kept next to the new one.
		assertFalse(OrderSteps.state().shipments.containsKey("SF12345"));
	}

	/**
	 * Both older progress screens take the case number in data_string and load the case from the
	 * server.
	 */
	@Test
	public void theOlderProgressScreensShowACase() throws Exception {
		ShopState.Order o = OrderSteps.shipped("3", "G3001", "G3001-1", 1);
		OrderState.Case c = OrderSteps.apply(o, "3", 1);
		for (Class<? extends Activity> type : java.util.Arrays.asList(FanXiu_ExchangeGoods_ProgressActivity.class,
				Return_MoneyOrGoods_ProgressActivity.class)) {
			Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("title", "返修").putExtra("data_string", c.no)).setup().get();
			TestSupport.waitUntil(() -> OrderSteps.shows(screen, c.no));
			assertTrue(TestSupport.visibleTexts(screen).containsAll(java.util.Arrays.asList("Water filter jug", "Does not work")));
		}
	}

	/**
	 * The two older screens show the quantity asked, 2, in different views.
	 */
	@Test
	public void theOlderProgressScreensShowTheQuantityAsked() throws Exception {
		ShopState.Order o = OrderSteps.shipped("1", "G1003", "G1003-1", 2);
		OrderState.Case c = OrderSteps.apply(o, "2", 2);
		Object[][] screens = {{FanXiu_ExchangeGoods_ProgressActivity.class, R.id.tv_refund_amount},
				{Return_MoneyOrGoods_ProgressActivity.class, R.id.tv_refund_num}};
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) s[0], new Intent().putExtra("data_string", c.no)).setup().get();
			TestSupport.waitUntil(() -> OrderSteps.shows(screen, c.no));
			assertEquals("2", ((TextView) screen.findViewById((Integer) s[1])).getText().toString());
		}
	}

	/**
	 * A repair quoted at 30 with 100 in the wallet. Choosing quick pay only opens a payment page
	 * showing 30.00 pending, and the case stays unpaid. Choosing the wallet with the pay password
	 * pays it: 100 - 30 = 70.
	 */
	@Test
	public void payARepairFeeByTheWalletNotByTheQuickPayPage() throws Exception {
		ShopState.Order o = OrderSteps.shipped("3", "G3001", "G3001-1", 1);
		OrderState.Case c = OrderSteps.apply(o, "3", 1);
		AfterSalesArea.review(server, c.no, true);
		sendBack(c, "EMS777");
		// The seller receives 1 item and then quotes 30; the pay action only appears after the
		// quote.
		AfterSalesArea.received(server, c.no, 1);
		AfterSalesArea.quote(server, c.no, 30);
		server.store.get(MoneyArea.State.class).wallet.put(member.no, new BigDecimal("100"));
		ServiceProcessDetailsActivity screen = OrderSteps.progress(c.no);

		action(screen, R.id.tv_operate).performClick();
		OrderSteps.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Quick pay");
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(FastPayActivity.class.getName(), page.getComponent().getClassName());
		// The quick pay page is fetched from its URL, and "\\A" reads the whole answer as one
		// token.
		try (Scanner in = new Scanner(new URL(page.getStringExtra("url")).openStream(), StandardCharsets.UTF_8.name())) {
			assertTrue(in.useDelimiter("\\A").next().contains("￥30.00 - 待支付"));
		}
		assertFalse(c.paid);

		action(screen, R.id.tv_operate).performClick();
		OrderSteps.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Wallet balance");
		TestSupport.typePayPassword("123456");
		TestSupport.waitUntil(() -> OrderSteps.shows(screen, "维修费用已支付"));
		assertTrue(c.paid);
		assertEquals(new BigDecimal("70.00"), server.store.get(MoneyArea.State.class).wallet(member.no));
	}

	/**
	 * 1 of 2 items came back. The buyer can end the case or go on with a refund of 58.00; once the
	 * seller has received the goods, the server no longer cancels or closes the case.
	 */
	@Test
	public void aShortReturnIsEndedOrCompletedAndTheCaseCanNoLongerBeCancelled() throws Exception {
		ShopState.Order o = OrderSteps.shipped("1", "G1003", "G1003-1", 2);
		OrderState.Case c = OrderSteps.apply(o, "1", 2);
		AfterSalesArea.review(server, c.no, true);
		sendBack(c, "EMS1");
		AfterSalesArea.received(server, c.no, 1);
		ServiceProcessDetailsActivity screen = OrderSteps.progress(c.no);
		assertTrue(OrderSteps.shows(screen, "少于申请的2件"));
		action(screen, R.id.tv_operate2).performClick();
		TestSupport.waitUntil(() -> OrderSteps.shows(screen, "确认退款金额"));
		assertEquals("58.00", c.steps.get(0).referAmount);
		// The server answers "1" to cancelling at this step, where the tests' successful calls
		// answer "0".
		assertEquals("1", OrderSteps.post("/aspf/member/order/service_cancel", obj("service_no", c.no)).get("ret").getAsString());

		// The second button is pressed again on the refund step; the case ends with the buyer
		// disagreeing and nothing is paid into the wallet.
		action(screen, R.id.tv_operate2).performClick();
		TestSupport.waitUntil(() -> OrderSteps.shows(screen, "买家不同意退款金额"));
		assertEquals(BigDecimal.ZERO, server.store.get(MoneyArea.State.class).wallet(member.no));
		assertEquals("1", OrderSteps.post("/aspf/member/order/service_close", obj("service_no", c.no)).get("ret").getAsString());
	}
}
