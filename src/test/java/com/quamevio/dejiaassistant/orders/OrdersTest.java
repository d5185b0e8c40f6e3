/*
 * Drives the member's order screens against the in-process backend: the list by status tab and
 * order type, order details, cancelling, confirming receipt, changing the delivery address behind
 * a verification dialog, tracking a shipment and order messages. Each test starts from a reset
 * server with member "1" logged in and address A1, creates orders through OrderSteps, then checks
 * both what the screens show and the backend's ShopState and OrderState. rows reads one tab's list
 * out of its fragment, and callers poll it with waitUntil because the lists load after the screen
 * opens. The last test also posts to the server directly to show which order states refuse cancel,
 * confirm and address changes.
 */
package com.quamevio.dejiaassistant.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.OrderMessageActivity;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.entity.OrderListEntity;
import com.quamevio.dejiaassistant.fragment.OrderListFragment;
import com.quamevio.dejiaassistant.myorder.MyOrderActivity;
import com.quamevio.dejiaassistant.myorder.OrderDetailsActivity;
import com.quamevio.dejiaassistant.myorder.WuLiu_QueryActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;
import com.quamevio.dejiaassistant.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.AccountArea;
import backend.BackendServer;
import backend.OrderArea;
import backend.ShopState;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders: the list by status and type, details, cancel, receipt, address, shipment, order messages. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Used for the coupon owner and the verification code lookup; setUp also attaches address A1
	 * to it.
	 */
	private Store.Member member;

	@Before
	public void setUp() {
		// The reset comes first, so login and address belong to the new server.
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
		OrderSteps.address(member, "A1", "Li Lei");
	}

	/** The order numbers the list of one status tab shows */
	static List<String> rows(MyOrderActivity screen, int tab) {
		// Returns an empty list while a tab's fragment has no view or no adapter yet, so callers
		// wait for the count they expect.
		List<String> nos = new ArrayList<String>();
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			// Tabs are told apart by the string "tab" argument, e.g. "2" for 待发货.
			if (String.valueOf(tab).equals(f.getArguments().getString("tab")) && f.getView() != null) {
				ListView list = f.getView().findViewById(R.id.listview);
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					nos.add(((OrderListEntity.OrderListItem) list.getAdapter().getItem(i)).order_no);
				}
			}
		}
		return nos;
	}

	@Test
	public void myOrdersByStatusTabAndOrderType() throws Exception {
		// The tea order stays unpaid; the set order is paid, so only it belongs to the 待发货 tab.
		ShopState.Order tea = OrderSteps.place("1", "G1004", "G1004-1", 2);
		ShopState.Order set = OrderSteps.place("4", "C4002", "", 1);
		OrderSteps.shop().markPaid(set, "2");
		// The list screen is only opened once self setting 005002 has loaded.
		CommonUtils.loadModules();
		TestSupport.waitUntil(() -> ModelEnginePrefs.getInstance().getSelfSetting005002() != null);
		MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		TestSupport.waitUntil(() -> rows(screen, 0).size() == 2);
		// The paid set order is listed first in tab 0.
		assertEquals(set.no, rows(screen, 0).get(0));

		OrderSteps.clickText(screen.findViewById(R.id.page_indicator), "待发货");
		TestSupport.waitUntil(() -> rows(screen, 2).size() == 1);
		assertEquals(set.no, rows(screen, 2).get(0));

		// The title opens a popup of order types; choosing 首购订单 then returning to 全部 leaves only
		// the tea order in tab 0.
		screen.findViewById(R.id.tv_title).performClick();
		OrderSteps.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "首购订单");
		OrderSteps.clickText(screen.findViewById(R.id.page_indicator), "全部");
		TestSupport.waitUntil(() -> rows(screen, 0).size() == 1);
		assertEquals(tea.no, rows(screen, 0).get(0));

		ListView list = null;
		// The loop keeps the last fragment whose tab is "0".
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			list = "0".equals(f.getArguments().getString("tab")) ? (ListView) f.getView().findViewById(R.id.listview) : list;
		}
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(tea.no, next.getStringExtra("order_no"));
		// The tea order's type "1" is passed on to the details screen.
		assertEquals("1", next.getStringExtra("order_type"));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void anOrdersDetails() throws Exception {
		// Shipped, so the details show 待收货 and the carrier.
		ShopState.Order o = OrderSteps.shipped("1", "G1001", "G1001-2", 2);
		OrderDetailsActivity screen = OrderSteps.details(o);
		List<String> texts = TestSupport.visibleTexts(screen);
		assertTrue(texts.contains("待收货"));
		assertTrue(texts.contains("Li Lei-13900000000"));
		assertTrue(texts.contains("ZhejiangHangzhouXihu1 Lake Road"));
		assertTrue(OrderSteps.shows(screen, "Green tea gift box"));
		assertTrue(texts.contains("￥256.00"));
		assertTrue(texts.contains("SF Express"));
		// The cancel and pay bar is hidden once the order is shipped.
		assertEquals(View.GONE, screen.findViewById(R.id.ll_cancelOrpay).getVisibility());

		// A long press on the order number copies it to the clipboard and shows a toast.
		screen.findViewById(R.id.view_long_copy).performLongClick();
		assertEquals("复制成功", TestSupport.toast());
		assertEquals(o.no, ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void aMixedOrdersDetailsShowTheGiftsOfItsGoods() throws Exception {
		ShopState.Order o = OrderSteps.shipped("1", "G1001", "G1001-2", 2);
		// The type is changed in the server's state before the details load, so the screen reads
		// it as a mixed order.
		o.type = "5";
		OrderDetailsActivity screen = OrderSteps.details(o);
		assertTrue(OrderSteps.shows(screen, "Tea cup"));
	}

	@Test
	public void cancelAnUnpaidOrder() throws Exception {
		// A coupon for G1004 owned by this member.
		ShopState.Coupon coupon = OrderSteps.shop().addCoupon(member.no, "Soap coupon", "1", 5, 0, "G1004");
		ShopState.Order o = OrderSteps.place("1", "G1004", "G1004-1", 3, coupon.code);
		// Placing the order marks the coupon used by it.
		assertEquals(o.no, coupon.usedBy);
		OrderDetailsActivity screen = OrderSteps.details(o);
		screen.findViewById(R.id.btn_cancel).performClick();
		// Cancelling asks for confirmation first.
		TestSupport.confirm();
		TestSupport.waitUntil(screen::isFinishing);

		// The toast text begins with a space.
		assertEquals(" 取消订单成功", TestSupport.toast());
		assertEquals(ShopState.CANCELLED, o.status);
		// Cancelling sets the SKU's stock back to 50, and the coupon is freed.
		assertEquals(50, OrderSteps.shop().products.get("G1004").sku("G1004-1").stock);
		assertNull(coupon.usedBy);
	}

	@Test
	public void confirmReceipt() throws Exception {
		ShopState.Order o = OrderSteps.shipped("2", "G2002", "G2002-1", 1);
		OrderDetailsActivity screen = OrderSteps.details(o);
		View confirm = screen.findViewById(R.id.btn_goods_confirm);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		confirm.performClick();
		TestSupport.waitUntil(screen::isFinishing);

		assertEquals("已确认", TestSupport.toast());
		assertEquals(ShopState.RECEIVED, o.status);
		// Confirming adds 已签收 as the shipment's first record.
		assertEquals("已签收", OrderSteps.state().shipments.get(o.logistics.get(0).get("logistic_no")).records.get(0)[0]);
	}

	@Test
	public void changeAnOrdersDeliveryAddress() throws Exception {
		// A second address gives the address screen two rows to choose from.
		OrderSteps.address(member, "A2", "Han Mei");
		AppSettings.getInstance().getUserInfo().setNoticeType("2");
		VerifyMobileActivity.languages.clear(); // as on a start that never opened the mobile check
		ShopState.Order o = OrderSteps.place("1", "G1003", "G1003-2", 1);
		OrderSteps.shop().markPaid(o, "2");
		OrderDetailsActivity screen = OrderSteps.details(o);
		screen.findViewById(R.id.view_address).performClick();
		Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
		// The address screen is told which order to change.
		assertEquals(o.no, asked.getStringExtra("order_no"));
		Activity addresses = TestSupport.startNext(screen);
		ListView list = addresses.findViewById(R.id.listView);
		// Waits for both rows, A1 and A2, to load.
		TestSupport.waitUntil(() -> list.getChildCount() == 2);
		// Row 1 is A2, which opens the verification dialog.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Dialog verify = ShadowDialog.getLatestDialog();
		verify.findViewById(R.id.tv_get_code).performClick();
		OrderSteps.pick(1); // a voice code, in the second language
		// The code is sent asynchronously; the test waits until the server holds one for this
		// member's mobile and key "12", then types it.
		TestSupport.waitUntil(() -> BackendServer.get().store.get(AccountArea.State.class).code(member.mobile, "12") != null);
		((TextView) verify.findViewById(R.id.et_code)).setText(BackendServer.get().store.get(AccountArea.State.class).code(member.mobile, "12"));
		((TextView) verify.findViewById(R.id.et_pay_pwd)).setText("123456");
		verify.findViewById(R.id.btn_choose_right).performClick();
		TestSupport.waitUntil(addresses::isFinishing);

		// Handing the address screen's result back makes the details reload the consignee.
		shadowOf(screen).receiveResult(asked, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		TextView consignee = screen.findViewById(R.id.consignee);
		TestSupport.waitUntil(() -> "Han Mei-13900000000".contentEquals(consignee.getText()));
	}

	@Test
	public void trackAShipment() throws Exception {
		ShopState.Order o = OrderSteps.shipped("3", "G3001", "G3001-1", 1);
		String parcel = o.logistics.get(0).get("logistic_no");
		// Adds a newer tracking record to the shipment.
		OrderArea.track(BackendServer.get(), parcel, "Arrived in Hangzhou");
		OrderDetailsActivity screen = OrderSteps.details(o);
		RecyclerView rows = screen.findViewById(R.id.rv);
		// The RecyclerView only creates its rows after a measure and layout, so getChildAt(0)
		// would be null without these two calls.
		rows.measure(0, 0);
		rows.layout(0, 0, 1000, 1000);
		rows.getChildAt(0).findViewById(R.id.rl_head).performClick();
		Activity query = TestSupport.startNext(screen);
		assertTrue(query instanceof WuLiu_QueryActivity);
		TestSupport.waitUntil(() -> OrderSteps.shows(query, "Arrived in Hangzhou"));
		List<String> texts = TestSupport.visibleTexts(query);
		assertTrue(texts.contains("运单号：" + parcel));
		// The newer record is listed above the 已发货 record.
		assertTrue(texts.indexOf("Arrived in Hangzhou") < texts.indexOf("已发货"));
	}

	@Test
	public void readOrderMessagesAndOpenThem() throws Exception {
		ShopState.Order o = OrderSteps.shipped("1", "G1002", "G1002-1", 1);
		OrderMessageActivity screen = Robolectric.buildActivity(OrderMessageActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listview);
		// Shipping the order left one message, 订单已发货.
		TestSupport.waitUntil(() -> list.getChildCount() == 1);
		assertTrue(OrderSteps.shows(screen, "订单已发货"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(o.no, next.getStringExtra("order_no"));
		assertEquals("1", next.getStringExtra("order_type"));
	}

	@Test
	public void theListCancelsTooOthersAreApartAndOnlyUnsentOrdersChange() throws Exception {
		ShopState.Order o = OrderSteps.place("1", "G1004", "G1004-1", 1);
		MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		TestSupport.waitUntil(() -> rows(screen, 0).size() == 1);
		// The list row's own cancel button, not the details screen's.
		assertTrue(OrderSteps.clickText(screen.getWindow().getDecorView(), "Cancel order"));
		TestSupport.confirm();
		// The status changes before the toast appears, so each is waited for separately.
		TestSupport.waitUntil(() -> ShopState.CANCELLED.equals(o.status));
		TestSupport.waitUntil(() -> "取消成功".equals(TestSupport.toast()));
		OrderSteps.clickText(screen.findViewById(R.id.page_indicator), "其它");
		// A cancelled order moves to the 其它 tab, index 5.
		TestSupport.waitUntil(() -> rows(screen, 5).contains(o.no));

		ShopState.Order paid = OrderSteps.place("1", "G1004", "G1004-1", 1);
		OrderSteps.shop().markPaid(paid, "2");
		// Direct posts to cancel, then confirm, a paid but unsent order both answer with ret "1".
		assertEquals("1", OrderSteps.post("/aspf/member/order_cancel", BackendServer.obj("order_no", paid.no)).get("ret").getAsString());
		assertEquals("1", OrderSteps.post("/aspf/member/order_confirm", BackendServer.obj("order_no", paid.no, "order_status",
				paid.status)).get("ret").getAsString());
		ShopState.Order sent = OrderSteps.shipped("1", "G1004", "G1004-1", 1);
		OrderDetailsActivity details = OrderSteps.details(sent);
		details.findViewById(R.id.view_address).performClick();
		// For a shipped order the details refuse the address change with a toast and start no
		// screen.
		assertEquals(" 订单状态特殊，无法更改收货信息", TestSupport.toast());
		assertNull(shadowOf(details).getNextStartedActivity());
	}
}
