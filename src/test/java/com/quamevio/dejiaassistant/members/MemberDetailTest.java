/*
 * Robolectric tests open MemberDetailActivity through Steps.open with the member's "no" and a
 * "MEM_TYPE" extra, after seeding members and orders through Steps on a fresh server where member
 * "1" is logged in. One flow copies a waiting member's login data, activates the member by
 * choosing paid orders in a picker started for a result and pays with the pay password. Another
 * shows the member's own PV and level and leads to the activation package order. The last test
 * calls the activation API directly and compares the server's reply messages.
 */
package com.quamevio.dejiaassistant.members;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ChooseOrderActivity;
import com.quamevio.dejiaassistant.activity.MemberDetailActivity;
import com.quamevio.dejiaassistant.activity.MemberUpgradeActivity;
import com.quamevio.dejiaassistant.activity.SubmitOrderActivity;
import com.quamevio.dejiaassistant.api.ApiManager;
import com.quamevio.dejiaassistant.myorder.OrderDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member's details: the login data to hand on, activating a waiting member with orders, my own level. */
@RunWith(RobolectricTestRunner.class)
public class MemberDetailTest {
	private BackendServer server;
	private Store.Member me;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		me = TestSupport.loginAs("1");
	}

	@Test
	public void aWaitingMemberIsActivatedWithOrdersChosen() throws Exception {
		Store.Member zhao = Steps.member(server, me, me, "1", "Zhao", 0);
		// "N" marks a member still waiting for activation.
		zhao.isActive = "N";
		// The detail screen shows and copies this stored password.
		zhao.extra.put("pwd", "246810");
		String small = Steps.paidOrder(server, me, "G1004", 5), big = Steps.paidOrder(server, me, "G1002", 1);
		MemberDetailActivity detail = Steps.open(MemberDetailActivity.class, "no", zhao.no, "MEM_TYPE", "2");
		Steps.waitForText(detail, "246810");
		detail.findViewById(R.id.tv_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets the account and the password on one line, in this format.
		assertEquals("账号：" + zhao.no + "   密码：246810", clipboard.getText().toString());
		assertEquals("复制成功", TestSupport.toast());

		detail.findViewById(R.id.bt_submit).performClick();
		// The picker is started for a result and carries the waiting member's number.
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(zhao.no, request.getStringExtra("no"));
		Activity choose = TestSupport.start(request);
		Steps.waitForText(choose, "订单号：" + small);
		TestSupport.tap(choose, "订单号：" + small);
		// The small order alone is not enough, so the picker reports the PV still missing and
		// keeps submit disabled.
		Steps.waitForText(choose, "40 PV more needed");
		assertFalse(choose.findViewById(R.id.ll_submit).isEnabled());
		TestSupport.tap(choose, "订单号：" + big);
		Steps.waitForText(choose, "Enough PV to activate");
		choose.findViewById(R.id.ll_submit).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		TestSupport.typePayPassword(pay, "123456");
		// Paying with the pay password activates the member on the server.
		TestSupport.waitUntil(() -> "激活成功".equals(TestSupport.toast()));
		assertEquals("Y", zhao.isActive);
		assertEquals(280, zhao.pv);
		// The picker returns result code 1; handing it to the detail screen makes that screen
		// finish.
		assertEquals(1, shadowOf(choose).getResultCode());
		shadowOf(detail).receiveResult(request, 1, null);
		assertTrue(detail.isFinishing());

		// MEM_TYPE "0" lists the member's orders, and tapping one opens its details by order
		// number.
		MemberDetailActivity listed = Steps.open(MemberDetailActivity.class, "no", zhao.no, "MEM_TYPE", "0");
		Steps.waitForText(listed, small);
		TestSupport.tap(listed, small);
		assertEquals(small, TestSupport.awaitStarted(listed, OrderDetailsActivity.class).getStringExtra("order_no"));
	}

	@Test
	public void myOwnDetailsShowMyPvAndOfferTheActivationPackage() throws Exception {
		// Own PV and name, which the MEM_TYPE "1" screen shows along with the level.
		me.pv = 150;
		me.extra.put("name", "Lin");
		Steps.paidOrder(server, me, "G1004", 5);
		MemberDetailActivity detail = Steps.open(MemberDetailActivity.class, "no", me.no, "MEM_TYPE", "1");
		Steps.waitForText(detail, "Lin");
		Steps.waitForText(detail, "60");
		assertTrue(TestSupport.visibleTexts(detail).contains("150"));
		assertTrue(TestSupport.visibleTexts(detail).contains("Level 1"));

		detail.findViewById(R.id.bt_submit).performClick();
		// Submit opens the upgrade package screen, built from the intent the detail screen
		// started.
		Activity pack = TestSupport.start(TestSupport.awaitStarted(detail, MemberUpgradeActivity.class));
		Steps.waitForText(pack, "¥133");
		assertTrue(TestSupport.visibleTexts(pack).contains("Honey"));
		pack.findViewById(R.id.tv_submit).performClick();
		Intent order = TestSupport.awaitStarted(pack, SubmitOrderActivity.class);
		// Ordering the package passes its combined item number and marks the order as an
		// activation.
		assertEquals("A1", order.getStringExtra("combinedItemNo"));
		assertTrue(order.getBooleanExtra("is_active", false));
	}

	@Test
	public void activationTakesOnlyPaidUnusedOrdersOfMineWithinItsPeriod() throws Exception {
		Store.Member zhao = Steps.member(server, me, me, "1", "Zhao", 0), other = Steps.member(server, me, me, "2", "Sun", 0);
		zhao.isActive = "N";
		String mine = Steps.paidOrder(server, me, "C4002", 1), theirs = Steps.paidOrder(server, other, "C4002", 1);
		// An order paid by another member is refused.
		assertEquals("These orders can't be used", activate(theirs, zhao));
		// An order made with Steps.order instead of Steps.paidOrder is refused as well.
		assertEquals("These orders can't be used", activate(Steps.order(server, me, "C4002", 1).no, zhao));
		// Asking for a member not marked "N" gets a different message.
		assertEquals("No such member waiting for activation", activate(mine, other));
		zhao.createTime = "2020-01-01 10:00:00";
		// A creation time far in the past means the activation period has ended.
		assertEquals("The activation period is over", activate(mine, zhao));
		zhao.createTime = Store.now();
		// An empty message is the success reply.
		assertEquals("", activate(mine, zhao));
		Store.Member li = Steps.member(server, me, me, "1", "Li", 0);
		li.isActive = "N";
		// The order already used for Zhao cannot activate a second member.
		assertEquals("These orders can't be used", activate(mine, li));
	}

	/**
	 * Returns the message of the server's reply to activateUnActiveMember, which replyMsg waits
	 * for.
	 */
	private String activate(String order, Store.Member member) throws Exception {
		return TestSupport.replyMsg(callback -> ApiManager.getInstance().getMemberApi().activateUnActiveMember(callback, order, member.no));
	}
}
