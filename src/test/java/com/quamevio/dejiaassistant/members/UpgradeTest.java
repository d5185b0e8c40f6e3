package com.quamevio.dejiaassistant.members;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.BusinessAssistanceActivity;
import com.quamevio.dejiaassistant.activity.MemberLevelActivity;
import com.quamevio.dejiaassistant.activity.MemberUpgradeActivity;
import com.quamevio.dejiaassistant.activity.SelectProductActivity;
import com.quamevio.dejiaassistant.activity.SubmitOrderActivity;
import com.quamevio.dejiaassistant.activity.UpgradeOrderActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.view.ToolBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.MemberArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My upgrade stage, the upgrade and activation packages, upgrading with orders, the grants an upgrade brings. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private BackendServer server;
	private Store.Member me;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		me = TestSupport.loginAs("1");
		me.pv = 150;
		me.activeDate = Store.now();
	}

	@Test
	public void theStageOffersThePackageOfTheNextLevel() throws Exception {
		Activity stage = Steps.open(MemberLevelActivity.class);
		Steps.waitForText(stage, "可升级");
		assertTrue(TestSupport.visibleTexts(stage).contains("PV值：150"));
		assertTrue(TestSupport.visibleTexts(stage).contains("Level 2"));
		Steps.tap(stage.getWindow().getDecorView(), "Upgrade now");
		Intent next = shadowOf(stage).getNextStartedActivityForResult().intent;
		assertEquals("Level 1-Level 2", next.getStringExtra("tip"));

		Activity pack = Steps.next(next);
		Steps.waitForText(pack, "¥486");
		assertTrue(TestSupport.visibleTexts(pack).contains("Tea set"));
		pack.findViewById(R.id.tv_submit).performClick();
		Intent order = Steps.started(pack, SubmitOrderActivity.class);
		assertEquals("U2", order.getStringExtra("combinedItemNo"));
		assertTrue(order.getBooleanExtra("is_upgrade", false));
	}

	@Test
	public void ordersUpgradeOnceAndBringAGrant() throws Exception {
		String order = MemberArea.paidOrder(server, me, 440, 400);
		Activity upgrade = Steps.open(UpgradeOrderActivity.class, "needpv", 500, "upgradedesc", "500 PV for Level 2");
		Steps.waitForText(upgrade, order);
		View button = ((ToolBarView) upgrade.findViewById(R.id.toolbar)).getBtnTitleRight();
		button.performClick();
		assertEquals("请选择订单", TestSupport.toast());
		Steps.tapRow(upgrade, order);
		button.performClick();
		TestSupport.waitUntil(upgrade::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
		assertEquals("Level 2", me.userLevelVal);
		assertEquals(550, me.pv);

		Activity grants = Steps.open(BusinessAssistanceActivity.class, "title", "Business assistance");
		Steps.waitForText(grants, "44.00");
		assertTrue(TestSupport.visibleTexts(grants).contains("22.00"));
		Activity stage = Steps.open(MemberLevelActivity.class);
		Steps.waitForText(stage, "已升级");
	}

	@Test
	public void anUpgradeNeedsEnoughPvWithinItsPeriod() throws Exception {
		String small = MemberArea.paidOrder(server, me, 100, 90);
		assertEquals("The orders' PV is not enough to upgrade", upgradeWith(small));
		me.activeDate = "2020-01-01 10:00:00";
		String big = MemberArea.paidOrder(server, me, 1000, 900);
		assertEquals("The upgrade period is over", upgradeWith(big));
		assertEquals("1", me.userLevel);
	}

	private String upgradeWith(String order) throws Exception {
		return Steps.reply(callback -> ApiManager.getInstance().getMemberRecordApi().requestUpgrade(callback, order));
	}

	@Test
	public void singleProductsAreTickedForActivation() throws Exception {
		Activity select = Steps.open(SelectProductActivity.class);
		Steps.waitForText(select, "Activation package");
		assertTrue(TestSupport.visibleTexts(select).contains("总金额：¥133"));
		View title = Steps.findText(select.getWindow().getDecorView(), "Activation package");
		((View) title.getParent()).findViewById(R.id.rl_check).performClick();
		TestSupport.waitUntil(() -> server.received.stream().anyMatch(r -> r.path.endsWith("/activate/total_pv")));
		String sent = server.received.stream().filter(r -> r.path.endsWith("/activate/total_pv")).findFirst().get().str("items");
		assertTrue(sent.contains("P01") && sent.contains("P02"));
		assertTrue(select.findViewById(R.id.ll_submit).isEnabled());
		assertEquals("总PV值：120", ((TextView) select.findViewById(R.id.tv_all_pv)).getText().toString());
	}
}
