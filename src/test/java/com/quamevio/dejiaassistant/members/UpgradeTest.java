/*
 * Drives member upgrades end to end against a fresh backend. It covers the level screen, the
 * upgrade package bought and paid from the wallet, the upgrade-order screen that turns a paid
 * order into a level, and the grants this brings. Other tests call the upgrade API directly to
 * check its refusals. The activation product picker is also tested, with its ticks checked through
 * the requests the backend recorded. setUp gives the member 150 PV and an activation date of now,
 * so the upgrade period stays open unless a test moves that date back.
 */
package com.quamevio.dejiaassistant.members;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.BusinessAssistanceActivity;
import com.quamevio.dejiaassistant.activity.MemberLevelActivity;
import com.quamevio.dejiaassistant.activity.OrderSuccessActivity;
import com.quamevio.dejiaassistant.activity.SelectProductActivity;
import com.quamevio.dejiaassistant.activity.SubmitOrderActivity;
import com.quamevio.dejiaassistant.activity.UpgradeOrderActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.shop.ShopSteps;
import com.quamevio.dejiaassistant.view.ToolBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;

import backend.BackendServer;
import backend.MoneyArea;
import backend.ShopState;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My upgrade stage, the upgrade and activation packages, upgrading with the orders they make, the grants an upgrade brings. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private BackendServer server;
	private Store.Member me;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		me = TestSupport.loginAs("1");
		// 150 PV is the value the level screen must show; an activation date of now keeps the
		// upgrade period running.
		me.pv = 150;
		me.activeDate = Store.now();
	}

	/** The whole upgrade: the stage offers the next level's package, bought at the checkout and paid from the wallet; the paid order upgrades */
	@Test
	public void anUpgradePackageBoughtAtTheCheckoutUpgradesAndBringsAGrant() throws Exception {
		MoneyArea.State money = server.store.get(MoneyArea.State.class);
		// 500 in the wallet covers the 486 package and leaves the 14.00 checked after payment.
		money.wallet.put(me.no, new BigDecimal("500"));
		Activity stage = Steps.open(MemberLevelActivity.class);
		Steps.waitForText(stage, "可升级");
		assertTrue(TestSupport.visibleTexts(stage).containsAll(Arrays.asList("PV值：150", "Level 2")));
		TestSupport.tap(stage, "Upgrade now");
		// The level screen starts the package screen for a result, so the intent is read from the
		// for-result queue and started by hand.
		Intent next = shadowOf(stage).getNextStartedActivityForResult().intent;
		assertEquals("Level 1-Level 2", next.getStringExtra("tip"));
		Activity pack = TestSupport.start(next);
		// Waiting for the price makes sure the package has loaded before its submit button is
		// clicked.
		Steps.waitForText(pack, "¥486");
		assertTrue(TestSupport.visibleTexts(pack).contains("Tea set"));
		pack.findViewById(R.id.tv_submit).performClick();
		Activity submit = TestSupport.start(TestSupport.awaitStarted(pack, SubmitOrderActivity.class));
		Steps.waitForText(submit, "￥486.0");
		ShopSteps.pickAddress(submit);
		ShopSteps.submitAndPayBy(submit, "Wallet balance");
		TestSupport.typePayPassword("123456");
		TestSupport.awaitStarted(submit, OrderSuccessActivity.class);
		// On a fresh server this is the only order, so the first value is the one just paid.
		ShopState.Order order = server.store.get(ShopState.class).orders.values().iterator().next();
		assertEquals(ShopState.PAID, order.status);
		assertTrue(order.upgrade);
		// BigDecimal equality includes the scale, so the wallet must hold exactly 14.00, which is
		// 500 - 486 with two decimals.
		assertEquals(new BigDecimal("14.00"), money.wallet(me.no));

		// Steps.open puts the Integer 500 in as a Serializable extra and the description in as a
		// String.
		Activity upgrade = Steps.open(UpgradeOrderActivity.class, "needpv", 500, "upgradedesc", "500 PV for Level 2");
		Steps.waitForText(upgrade, order.no);
		View button = ((ToolBarView) upgrade.findViewById(R.id.toolbar)).getBtnTitleRight();
		// Clicking before any order is picked must only show a toast and leave the screen open.
		button.performClick();
		assertEquals("请选择订单", TestSupport.toast());
		TestSupport.tap(upgrade, order.no);
		button.performClick();
		TestSupport.waitUntil(upgrade::isFinishing);
		// The screen finishes with RESULT_OK so that the screen which started it can tell the
		// upgrade went through.
		assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
		assertEquals("Level 2", me.userLevelVal);
		assertEquals(590, me.pv);
		// After the upgrade, the order records its use status, its use type and the member who
		// used it.
		assertEquals(Arrays.asList("1", "2", me.no), Arrays.asList(order.useStatus, order.useType, order.usedBy));

		Activity grants = Steps.open(BusinessAssistanceActivity.class, "title", "Business assistance");
		Steps.waitForText(grants, "48.60");
		assertTrue(TestSupport.visibleTexts(grants).contains("24.30"));
		// A newly opened level screen reports the level as upgraded.
		Steps.waitForText(Steps.open(MemberLevelActivity.class), "已升级");
	}

	@Test
	public void anUpgradeNeedsEnoughPvWithinItsPeriod() throws Exception {
		// A paid order too small for the upgrade's PV; it is refused first, while the period is
		// still open.
		String small = Steps.paidOrder(server, me, "G1004", 5);
		assertEquals("The orders' PV is not enough to upgrade", upgradeWith(small));
		// Moving the activation date back closes the period, so the large U2 order is refused for
		// time rather than for PV.
		me.activeDate = "2020-01-01 10:00:00";
		String big = Steps.paidOrder(server, me, "U2", 1);
		assertEquals("The upgrade period is over", upgradeWith(big));
		// Neither refusal changes the level.
		assertEquals("1", me.userLevel);
	}

	@Test
	public void aRefusedUpgradeShowsWhyAndKeepsTheScreenOpen() throws Exception {
		String small = Steps.paidOrder(server, me, "G1004", 5);
		Activity upgrade = Steps.open(UpgradeOrderActivity.class, "needpv", 500, "upgradedesc", "500 PV for Level 2");
		Steps.waitForText(upgrade, small);
		TestSupport.tap(upgrade, small);
		((ToolBarView) upgrade.findViewById(R.id.toolbar)).getBtnTitleRight().performClick();
		// The refusal arrives asynchronously as a toast, so the test waits for it before checking
		// that the screen stayed open.
		TestSupport.waitUntil(() -> "The orders' PV is not enough to upgrade".equals(TestSupport.toast()));
		assertFalse(upgrade.isFinishing());
	}

	private String upgradeWith(String order) throws Exception {
		// TestSupport.replyMsg runs the request with a callback and returns the reply's message,
		// so refusals can be compared as text without a screen.
		return TestSupport.replyMsg(callback -> ApiManager.getInstance().getMemberRecordApi().requestUpgrade(callback, order));
	}

	@Test
	public void singleProductsAreTickedForActivation() throws Exception {
		Activity select = Steps.open(SelectProductActivity.class);
		Steps.waitForText(select, "Activation package");
		// The picker's total must be on screen before anything is ticked.
		assertTrue(TestSupport.visibleTexts(select).contains("总金额：¥133"));
		View title = TestSupport.findText(select.getWindow().getDecorView(), "Activation package");
		((View) title.getParent()).findViewById(R.id.rl_check).performClick();
		// Ticking sends the selection to the backend for its PV total, and the recorded request
		// shows which items went out.
		TestSupport.waitUntil(() -> server.received.stream().anyMatch(r -> r.path.endsWith("/activate/total_pv")));
		String sent = server.received.stream().filter(r -> r.path.endsWith("/activate/total_pv")).findFirst().get().str("items");
		// Ticking the package sends both of its products.
		assertTrue(sent.contains("P01") && sent.contains("P02"));
		assertTrue(select.findViewById(R.id.ll_submit).isEnabled());
		// The total PV label is filled from the backend's answer.
		assertEquals("总PV值：120", ((TextView) select.findViewById(R.id.tv_all_pv)).getText().toString());
	}

	@Test
	public void aSingleProductTickedOnItsOwnIsSentForItsTotal() throws Exception {
		Activity select = Steps.open(SelectProductActivity.class);
		Steps.waitForText(select, "Green tea");
		RecyclerView list = select.findViewById(R.id.rv);
		// Ticking the row at adapter position 1 on its own sends P01 without P02.
		list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_check).performClick();
		TestSupport.waitUntil(() -> server.received.stream().anyMatch(r -> r.path.endsWith("/activate/total_pv")));
		String sent = server.received.stream().filter(r -> r.path.endsWith("/activate/total_pv")).findFirst().get().str("items");
		assertTrue(sent.contains("P01") && !sent.contains("P02"));
		assertTrue(select.findViewById(R.id.ll_submit).isEnabled());
	}

	@Test
	public void plusRaisesAProductsCountStepByStep() throws Exception {
		Activity select = Steps.open(SelectProductActivity.class);
		Steps.waitForText(select, "Green tea");
		RecyclerView list = select.findViewById(R.id.rv);
		// Two presses must read 2 and then 3, one step each.
		for (String count : new String[]{"2", "3"}) {
			// The holder is looked up again on each pass, so the count is read from whatever view
			// shows position 1 after the update.
			list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn2).performClick();
			// A short idle lets the adapter rebind before the count is read.
			TestSupport.idleFor(100);
			assertEquals(count, ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.et_count)).getText().toString());
		}
	}
}
