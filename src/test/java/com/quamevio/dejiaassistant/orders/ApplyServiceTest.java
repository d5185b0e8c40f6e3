/*
 * Drives after-sales from an order's details screen through the service choice, the refund form
 * (sometimes after the refund instructions screen) and the exchange/repair form, then checks the
 * case the in-process backend stored and the progress screen the choice opens. Every test starts
 * with member "1" logged in and address A1 from setUp. The helpers chain screens in order: choose
 * opens the choice, reasonAndRemark fills a form, and handBack returns the form's result to the
 * choice. Callers must peek the Intent the choice started for result before startNext, because
 * handBack replays the result against that Intent.
 */
package com.quamevio.dejiaassistant.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ServiceProcessDetailsActivity;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.mis.MultiImageSelectorActivity;
import com.quamevio.dejiaassistant.myorder.ApplyFXHHActivity;
import com.quamevio.dejiaassistant.myorder.ApplyServiceActivity;
import com.quamevio.dejiaassistant.myorder.ApplyTKActivity;
import com.quamevio.dejiaassistant.myorder.OrderDetailsActivity;
import com.quamevio.dejiaassistant.myorder.RefundInstructionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.MainState;
import backend.OrderState;
import backend.ShopState;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting after-sales from an order, a refund with and without its instructions, a repair chosen in the exchange form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ApplyServiceTest {
	/**
	 * Only setUp uses it, to attach address A1 to this member.
	 */
	private Store.Member member;

	@Before
	public void setUp() {
		// The server is reset before login so the login and the address land on the new server.
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
		// A1 is the address OrderSteps.place submits every order to, and the address the repair
		// form must show.
		OrderSteps.address(member, "A1", "Li Lei");
	}

	/** The order's details, then its first goods' after-sales button: the service choice */
	static ApplyServiceActivity choose(ShopState.Order o) throws Exception {
		// details returns only once the order number is on screen, so the goods rows and their
		// buttons exist.
		OrderDetailsActivity details = OrderSteps.details(o);
		// clickText clicks the first visible match in depth-first order and returns false when
		// none is found, so a missing button fails here rather than at the cast.
		assertTrue(OrderSteps.clickText(details.getWindow().getDecorView(), "申请售后"));
		return (ApplyServiceActivity) TestSupport.startNext(details);
	}

	/** Picks the form's first reason and writes its description. */
	static void reasonAndRemark(Activity form, int reasonRow, int remark, String text) throws Exception {
		// The reason row opens a menu dialog; waiting for its list view keeps pick(0) from reading
		// an older dialog.
		form.findViewById(reasonRow).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu) != null);
		OrderSteps.pick(0);
		((EditText) form.findViewById(remark)).setText(text);
	}

	/** Hands a finished form's result back to the service choice, which opens the new case's progress. */
	static Intent handBack(ApplyServiceActivity choice, Intent asked, Activity form) {
		// receiveResult needs the same Intent the choice started for result, or the choice would
		// not match the reply to its request.
		shadowOf(choice).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// The choice closes itself once it has the result.
		assertTrue(choice.isFinishing());
		// That next activity is the progress screen of the new case.
		return shadowOf(choice).getNextStartedActivity();
	}

	@Test
	public void startARefundFromTheOrderAndFollowIt() throws Exception {
		// A shipped order of two pieces, so all three options and a count above one are possible.
		ShopState.Order o = OrderSteps.shipped("1", "G1003", "G1003-1", 2);
		ApplyServiceActivity choice = choose(o);
		for (int option : new int[]{R.id.ll_weixiu, R.id.ll_huanhuo, R.id.ll_tuikuan}) {
			assertEquals(View.VISIBLE, choice.findViewById(option).getVisibility());
		}
		choice.findViewById(R.id.ll_tuikuan).performClick();
		// Peeked, not taken, so startNext can still launch it; the Intent is kept for handBack.
		Intent asked = shadowOf(choice).peekNextStartedActivityForResult().intent;
		ApplyTKActivity form = (ApplyTKActivity) TestSupport.startNext(choice);
		reasonAndRemark(form, R.id.ll_refund_cause, R.id.et_refund_shuoming, "Leaking jar");
		// Lowers the count from 2 to 1, which the count check on the case below relies on.
		form.findViewById(R.id.btn_reduce).performClick();
		form.findViewById(R.id.btn_commit_askfor).performClick();
		TestSupport.waitUntil(form::isFinishing);

		// The server was reset in setUp, so this is the one case just created.
		OrderState.Case c = OrderSteps.state().cases.values().iterator().next();
		assertEquals("1", c.applyType);
		assertEquals(1, c.count);
		// pick(0) took the first reason row.
		assertEquals("Quality problem", c.reason);
		assertEquals("Leaking jar", c.comment);
		// The order line carries the number of its case, which the later tests use to find the
		// case.
		assertEquals(c.no, o.lines.get(0).serviceNo);
		Intent progress = handBack(choice, asked, form);
		assertEquals(ServiceProcessDetailsActivity.class.getName(), progress.getComponent().getClassName());
		assertEquals(c.no, progress.getStringExtra("service_no"));
		assertEquals("退款", progress.getStringExtra("title"));
	}

	/**
	 * Both orders are paid with useType "1", so the refund first shows the instructions screen
	 * listing the other order.
	 */
	@Test
	public void aRefundOfOrdersUsedTogetherShowsThemFirstAndTakesAPhoto() throws Exception {
		ShopState.Order o = OrderSteps.place("1", "G1002", "G1002-1", 1);
		ShopState.Order other = OrderSteps.place("4", "C4001", "", 1);
		for (ShopState.Order each : new ShopState.Order[]{o, other}) {
			OrderSteps.shop().markPaid(each, "2");
			each.useType = "1";
		}
		ApplyServiceActivity choice = choose(o);
		// The repair option is hidden for this paid but unsent order.
		assertEquals(View.GONE, choice.findViewById(R.id.ll_weixiu).getVisibility());
		choice.findViewById(R.id.ll_tuikuan).performClick();
		Intent askedFirst = shadowOf(choice).peekNextStartedActivityForResult().intent;
		RefundInstructionsActivity instructions = (RefundInstructionsActivity) TestSupport.startNext(choice);
		// Waits for the other order's number, since the instructions load after the screen opens.
		TestSupport.waitUntil(() -> OrderSteps.shows(instructions, other.no));
		assertTrue(OrderSteps.shows(instructions, "Family health set"));
		((ToolBarActivity) instructions).toolBarView.getBtnTitleRight().performClick();
		// The instructions return only a result code, so the data Intent is null.
		shadowOf(choice).receiveResult(askedFirst, shadowOf(instructions).getResultCode(), null);

		// On that result the choice starts the refund form itself, with a new Intent to keep for
		// handBack.
		Intent asked = shadowOf(choice).peekNextStartedActivityForResult().intent;
		ApplyTKActivity form = (ApplyTKActivity) TestSupport.startNext(choice);
		// The photo is written to the Pictures provider before the picker opens, so the picker's
		// query finds it.
		OrderSteps.photo("broken.jpg");
		GridView grid = form.findViewById(R.id.gridView);
		// The first grid cell opens the photo picker for result.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent askedPhotos = shadowOf(form).peekNextStartedActivityForResult().intent;
		MultiImageSelectorActivity picker = (MultiImageSelectorActivity) TestSupport.startNext(form);
		GridView photos = picker.findViewById(R.id.gridview);
		// Clicks position 1 in the picker's grid.
		photos.performItemClick(photos.getChildAt(1), 1, 0);
		picker.toolBarView.getBtnTitleRight().performClick();
		shadowOf(form).receiveResult(askedPhotos, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// After the one picked photo comes back, the form's grid holds two cells.
		assertEquals(2, grid.getAdapter().getCount());
		reasonAndRemark(form, R.id.ll_refund_cause, R.id.et_refund_shuoming, "Ordered twice");
		form.findViewById(R.id.btn_commit_askfor).performClick();
		TestSupport.waitUntil(form::isFinishing);

		// The case is found through the order line's service number.
		OrderState.Case c = OrderSteps.state().cases.get(o.lines.get(0).serviceNo);
		// The case's pics value must be a key of the server's stored pictures, so the photo was
		// uploaded with the case.
		assertTrue(BackendServer.get().store.get(MainState.class).pictures.containsKey(c.pics));
		assertEquals(c.no, handBack(choice, asked, form).getStringExtra("service_no"));
	}

	@Test
	public void applyForARepair() throws Exception {
		// A shipped category "3" order, for which the exchange form is offered.
		ShopState.Order o = OrderSteps.shipped("3", "G3002", "G3002-2", 1);
		ApplyServiceActivity choice = choose(o);
		choice.findViewById(R.id.ll_huanhuo).performClick();
		Intent asked = shadowOf(choice).peekNextStartedActivityForResult().intent;
		ApplyFXHHActivity form = (ApplyFXHHActivity) TestSupport.startNext(choice);
		View commit = form.findViewById(R.id.btn_commit_askfor);
		// The form shows the address A1 added in setUp.
		assertTrue(OrderSteps.shows(form, "Li Lei"));
		// opened as an exchange, switched to a repair
		form.findViewById(R.id.tv_change_service).performClick();
		// Row 1 of the service type menu switches the form to a repair.
		OrderSteps.pick(1);
		reasonAndRemark(form, R.id.ll_cause, R.id.et_problem_shuoming, "Motor stopped");
		assertTrue(commit.isEnabled());
		commit.performClick();
		TestSupport.waitUntil(form::isFinishing);

		OrderState.Case c = OrderSteps.state().cases.get(o.lines.get(0).serviceNo);
		// A repair is stored as apply type "3".
		assertEquals("3", c.applyType);
		assertEquals("Does not work", c.reason);
		assertEquals("A1", c.addressId);
		// The choice names the progress screen 返修 for a repair.
		assertEquals("返修", handBack(choice, asked, form).getStringExtra("title"));
	}

	/**
	 * Switching the service type after a reason was picked must make the user pick a reason again.
	 */
	@Test
	public void aReasonChosenBeforeSwitchingToARepairIsAskedForAgain() throws Exception {
		ShopState.Order o = OrderSteps.shipped("3", "G3002", "G3002-2", 1);
		ApplyServiceActivity choice = choose(o);
		choice.findViewById(R.id.ll_huanhuo).performClick();
		ApplyFXHHActivity form = (ApplyFXHHActivity) TestSupport.startNext(choice);
		// This reason is picked while the form is still an exchange.
		reasonAndRemark(form, R.id.ll_cause, R.id.et_problem_shuoming, "Motor stopped");
		form.findViewById(R.id.tv_change_service).performClick();
		OrderSteps.pick(1);
		// The type menu is kept so the wait below can tell it apart from the reason menu.
		Dialog typeMenu = ShadowDialog.getLatestDialog();
		form.findViewById(R.id.ll_cause).performClick();
		// The type menu also holds a listview_dialog_menu, so the dialog must differ from it as
		// well.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != typeMenu
				&& ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu) != null);
		OrderSteps.pick(0);
		// The reason row now shows the first repair reason rather than the one picked before the
		// switch.
		assertEquals("Does not work", ((TextView) form.findViewById(R.id.tv_choose_cause)).getText().toString());
		form.findViewById(R.id.btn_commit_askfor).performClick();
		TestSupport.waitUntil(form::isFinishing);
		// The stored case carries the reason picked after the switch.
		assertEquals("Does not work", OrderSteps.state().cases.get(o.lines.get(0).serviceNo).reason);
	}

	@Test
	public void unsentGoodsOfferOnlyARefundAndTheFormWantsAReason() throws Exception {
		// Paid but never shipped, so only a refund is offered.
		ShopState.Order unsent = OrderSteps.place("1", "G1003", "G1003-1", 2);
		OrderSteps.shop().markPaid(unsent, "2");
		ApplyServiceActivity choice = choose(unsent);
		// The exchange option is hidden.
		assertEquals(View.GONE, choice.findViewById(R.id.ll_huanhuo).getVisibility());
		choice.findViewById(R.id.ll_tuikuan).performClick();
		ApplyTKActivity form = (ApplyTKActivity) TestSupport.startNext(choice);
		((EditText) form.findViewById(R.id.et_refund_shuoming)).setText("Changed my mind");
		form.findViewById(R.id.btn_commit_askfor).performClick();
		// Committing without a reason only shows a toast, and no case is stored.
		assertEquals("请选择原因", TestSupport.toast());
		assertTrue(OrderSteps.state().cases.isEmpty());

		// what the server refuses: more pieces than bought, an exchange of unsent goods, a repair with no address, a second case
		String[][] refused = {{"1", "3", "A1", "申请数量应在1到2之间"}, {"2", "1", "A1", "该商品不能申请换货"}};
		for (String[] r : refused) {
			// apply_reason is the type followed by "1", as OrderSteps.apply builds it.
			assertEquals(r[3], OrderSteps.post("/aspf/member/order/service_apply", BackendServer.obj("order_no", unsent.no,
					"goods_code", "G1003", "apply_type", r[0], "apply_count", r[1], "apply_reason", r[0] + "1", "address_id", r[2]))
					.get("msg").getAsString());
		}
		ShopState.Order sent = OrderSteps.shipped("3", "G3001", "G3001-1", 1);
		// A repair with an empty address_id is refused even on a shipped order.
		assertEquals("请选择收货地址", OrderSteps.post("/aspf/member/order/service_apply", BackendServer.obj("order_no", sent.no,
				"goods_code", "G3001", "apply_type", "3", "apply_count", "1", "apply_reason", "31", "address_id", "")).get("msg").getAsString());
		// This first valid application makes the one case counted below.
		OrderSteps.apply(sent, "3", 1);
		assertEquals(1, OrderSteps.state().cases.size());
		// A second application on the same order line returns no case.
		assertNull(OrderSteps.apply(sent, "1", 1));
	}
}
