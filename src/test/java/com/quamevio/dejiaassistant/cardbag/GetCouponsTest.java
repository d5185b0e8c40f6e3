package com.quamevio.dejiaassistant.cardbag;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.GetCouponsActivity;
import com.quamevio.dejiaassistant.activity.GetCouponsActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.CouponState;
import backend.LoginArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Claiming coupons: from a coupon activity of the activity feed, and from the page a scanned coupon link opens. */
@RunWith(RobolectricTestRunner.class)
public class GetCouponsTest {
	private BackendServer server;
	private Store.Member member;
	private CouponState state;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		member = TestSupport.loginAs("2");
		state = server.store.get(CouponState.class);
	}

	/** The coupon page of an activity, as a coupon news item of the activity list opens it, once it has loaded. */
	private Activity activityPage(String id) throws Exception {
		Activity page = Robolectric.buildActivity(GetCouponsActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		ListView list = page.findViewById(R.id.mylistView);
		TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0 || TestSupport.toast() != null);
		return page;
	}

	/** Taps the receive button of the coupon in the given row, as shown on the page. */
	private static void receive(Activity page, int row) {
		ListView list = page.findViewById(R.id.mylistView);
		list.getChildAt(row).findViewById(R.id.bt_receive).performClick();
	}

	@Test
	public void claimingFromAnActivityPageMarksTheCouponClaimed() throws Exception {
		Activity page = activityPage("2104");
		assertTrue(TestSupport.visibleTexts(page).containsAll(Arrays.asList("活动详情", "New member gifts: claim your coupons",
				"10 off over 100", "10", "15% off everything", "8.5折")));
		assertEquals(Arrays.asList("立即领取", "立即领取"), buttons(page));
		receive(page, 0);
		TestSupport.waitUntil(() -> "领取成功".equals(TestSupport.toast()));
		TestSupport.waitUntil(() -> buttons(page).get(0).equals("已经领取"));
		assertEquals("立即领取", buttons(page).get(1));
		assertEquals("C1001", state.bag(member.no, "1").get(0).template.no);
	}

	@Test
	public void activityPagesShowGivenOutAndExpiredCouponsWhichCannotBeClaimed() throws Exception {
		// another member took the only 15%-off coupon
		Store.Member other = server.store.addMember(LoginArea.md5("secret1"), LoginArea.md5("123456"));
		state.give(server.store, other.no, state.templates.get("C1002"));
		assertEquals(Arrays.asList("立即领取", "已发放完"), buttons(activityPage("2104")));
		Activity expired = activityPage("2108");
		assertEquals(Arrays.asList("已过期"), buttons(expired));
		int sent = server.received.size();
		receive(expired, 0);
		TestSupport.idleFor(500);
		assertEquals(sent, server.received.size());
		activityPage("9999");
		assertEquals("活动不存在", TestSupport.toast());
	}

	/** The claim page of a scanned coupon link, as SecureLinkHandler opens it (the link gave no picture) */
	private Activity scannedCouponPage(String couponNo) {
		return Robolectric.buildActivity(GetCouponsActivity2.class, new Intent().putExtra("coupon_no", couponNo)).setup().get();
	}

	@Test
	public void claimingAScannedCouponPutsItInTheBagOnce() throws Exception {
		Activity page = scannedCouponPage("C1004");
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(page).containsAll(Arrays.asList("手机号码：" + member.mobile,
				"会员号码：" + member.no)));
		page.findViewById(R.id.tv_submit).performClick();
		TestSupport.waitUntil(() -> "获取成功".equals(TestSupport.toast()));
		assertEquals("C1004", state.bag(member.no, "1").get(0).template.no);
		assertEquals(49, state.templates.get("C1004").stock);
		// a second tap asks again, and the server refuses
		page.findViewById(R.id.tv_submit).performClick();
		TestSupport.waitUntil(() -> "您已领取过该优惠券".equals(TestSupport.toast()));
		assertEquals(1, state.bag(member.no, "1").size());
	}

	@Test
	public void aCouponThatFailsTheCheckCannotBeSubmitted() throws Exception {
		state.give(server.store, member.no, state.templates.get("C1004"));
		Activity page = scannedCouponPage("C1004");
		TestSupport.waitUntil(() -> "您已领取过该优惠券".equals(TestSupport.toast()));
		ShadowToast.reset();
		int sent = server.received.size();
		page.findViewById(R.id.tv_submit).performClick();
		assertEquals("您已领取过该优惠券", TestSupport.toast());
		TestSupport.idleFor(500);
		assertEquals(sent, server.received.size());
		// a coupon that no QR code gives
		scannedCouponPage("C1001");
		TestSupport.waitUntil(() -> "优惠券不存在".equals(TestSupport.toast()));
	}

	/** The receive buttons' texts, row by row */
	private static List<String> buttons(Activity page) {
		ListView list = page.findViewById(R.id.mylistView);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((Button) list.getAdapter().getView(i, null, list).findViewById(R.id.bt_receive)).getText().toString());
		}
		return texts;
	}
}
