/*
 * Tests the cart from the product screen through to order submission, against the shop kept on the
 * test server. Product screens come from CatalogueTest.product. Cart lines are seeded with
 * ShopSteps.putInCart and read back through ShopSteps.shop().cartOf, so each test checks both what
 * the screen shows and what the server holds. Steps that trigger a request wait for the screen to
 * reflect the reply before asserting. Some steps idle for 100 ms before the next tap.
 */
package com.quamevio.dejiaassistant.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.SubmitOrderActivity;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.ShopState;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart: adding a product, seeing and editing the cart, checking out chosen lines. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	private Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
	}

	/** The product screen's add-to-cart sheet, opened */
	static Dialog addToCartSheet(Activity detail) {
		detail.findViewById(R.id.tv_add_car).performClick();
		// Relies on the sheet being the most recently shown dialog.
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void addingTheChosenVariantPutsItInTheCart() throws Exception {
		// Opens product G1001 in category 1 and waits until its price is shown.
		Activity detail = CatalogueTest.product("G1001", "1");
		Dialog sheet = addToCartSheet(detail);
		ViewGroup sizes = sheet.findViewById(R.id.tagflowlayout);
		// Picking the second size shows its stock of 3. One tap on the plus button raises the
		// count from 1 to 2.
		sizes.getChildAt(1).performClick();
		assertEquals("剩余:3", text(sheet, R.id.tv_count));
		sheet.findViewById(R.id.btn_add).performClick();
		sheet.findViewById(R.id.tv_submit).performClick();
		// The title-bar badge reads 1 even though the line holds 2 items. Its change to 1 marks
		// the server's reply.
		TestSupport.waitUntil(() -> "1".equals(((ToolBarActivity) detail).toolBarView.getTvTitleRightTip().getText().toString()));

		assertEquals("添加成功，宝贝在购物车了哟~", TestSupport.toast());
		ShopState.CartLine line = ShopSteps.shop().cartOf(member.no).get(0);
		// The stored variant code for the second size is G1001-2.
		assertEquals("G1001-2", line.coderms);
		assertEquals(2, line.qty);
	}

	@Test
	public void addingIsRefusedBeyondTheStockAndWhenLoggedOut() throws Exception {
		Activity detail = CatalogueTest.product("G2001", "2");
		Dialog sheet = addToCartSheet(detail);
		((ViewGroup) sheet.findViewById(R.id.tagflowlayout)).getChildAt(1).performClick();
		// This variant shows a stock of 0, and submitting is refused with a toast.
		assertEquals("剩余:0", text(sheet, R.id.tv_count));
		sheet.findViewById(R.id.tv_submit).performClick();
		assertEquals("库存不足", TestSupport.toast());

		// the server checks the stock too, counting what the cart already holds
		ShopSteps.putInCart(member, "2", "G2001", "G2001-1", 10);
		// Asking the API directly for 3 more, on top of the 10 already in the cart, gets the same
		// refusal and leaves the line at 10.
		Object reply = TestSupport.reply(cb -> com.quamevio.dejiaassistant.api.ApiManager.getInstance().getMallApi()
				.addToCar(cb, member.no, "2", "G2001", "G2001-1", "3"));
		assertEquals("库存不足", ((com.quamevio.dejiaassistant.entity.BaseEntity) reply).msg);
		assertEquals(10, ShopSteps.shop().cartOf(member.no).get(0).qty);

		// With the stored login state cleared, the add-to-cart tap opens the login choice screen
		// instead of the sheet.
		AppSettings.getInstance().setLoginState(false);
		detail.findViewById(R.id.tv_add_car).performClick();
		assertEquals(LoginTypeSelectActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	static String total(Activity car) {
		return ((TextView) car.findViewById(R.id.tv_all_price)).getText().toString();
	}

	@Test
	public void cartShowsTotalsChangesCountsAndDeletesLines() throws Exception {
		// Seeds a product variant line and the combo C4002, which has an empty variant code.
		ShopSteps.putInCart(member, "1", "G1003", "G1003-2", 2);
		ShopSteps.putInCart(member, "4", "C4002", "", 1);
		Activity car = ShopSteps.cart();
		List<String> texts = TestSupport.visibleTexts(car);
		assertTrue(texts.contains("Honey jar"));
		assertTrue(texts.contains("Flavour:Lychee"));
		// The figures imply 58 per unit of G1003-2 and 229 for the combo: 2×58 + 229 = 345, one
		// more unit makes 403, and deleting the G1003 line leaves 229.
		assertEquals("￥345.0", total(car));

		ExpandableListView lines = car.findViewById(R.id.exListView);
		// Child 1 is the row the test treats as the G1003 line.
		lines.getChildAt(1).findViewById(R.id.btn_add).performClick();
		TestSupport.waitUntil(() -> "￥403.0".equals(total(car)));
		assertEquals(3, ShopSteps.shop().cartOf(member.no).get(0).qty);

		TestSupport.idleFor(100);
		// A long click asks whether to delete the line, and TestSupport.confirm accepts.
		lines.getChildAt(1).performLongClick();
		TestSupport.confirm();
		TestSupport.waitUntil(() -> "￥229.0".equals(total(car)));
		assertEquals("C4002", ShopSteps.shop().cartOf(member.no).get(0).goodsCode);

		TestSupport.idleFor(100);
		// After the first deletion, the combo line is the one at child 1, so the same index
		// removes it.
		lines.getChildAt(1).performLongClick();
		TestSupport.confirm();
		// Removing the last line swaps the list for the empty view.
		TestSupport.waitUntil(() -> car.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		assertTrue(ShopSteps.shop().cartOf(member.no).isEmpty());
	}

	@Test
	public void clearingTheCountWhileAChangeIsSentKeepsTheCartWorking() throws Exception {
		ShopSteps.putInCart(member, "1", "G1003", "G1003-2", 2);
		Activity car = ShopSteps.cart();
		View line = ((ExpandableListView) car.findViewById(R.id.exListView)).getChildAt(1);
		// The plus tap sends a change from 2 to 3 while the count box is emptied straight after.
		// The total still settles at 174 (3×58), and the server holds 3.
		line.findViewById(R.id.btn_add).performClick();
		((EditText) line.findViewById(R.id.et_count)).setText("");
		TestSupport.waitUntil(() -> "￥174.0".equals(total(car)));
		assertEquals(3, ShopSteps.shop().cartOf(member.no).get(0).qty);
	}

	@Test
	public void checkoutTakesOnlyTheCheckedLines() throws Exception {
		ShopSteps.putInCart(member, "1", "G1004", "G1004-1", 4);
		ShopSteps.putInCart(member, "3", "G3001", "G3001-1", 1);
		Activity car = ShopSteps.cart();
		// After this tap no line is chosen, so paying starts nothing and shows a toast instead.
		car.findViewById(R.id.ll_check).performClick();
		car.findViewById(R.id.ll_pay).performClick();
		assertNull(shadowOf(car).getNextStartedActivity());
		assertEquals("亲，你还没选择商品哦！", TestSupport.toast());

		TestSupport.idleFor(100);
		((ExpandableListView) car.findViewById(R.id.exListView)).getChildAt(1).findViewById(R.id.rl_check).performClick();
		assertEquals("￥72.0", total(car));
		car.findViewById(R.id.ll_pay).performClick();
		Intent next = shadowOf(car).getNextStartedActivityForResult().intent;
		assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
		// Builds the order screen from the intent the cart sent, then waits for its item container
		// to fill from the server's reply.
		Activity submit = Robolectric.buildActivity(SubmitOrderActivity.class, next).setup().get();
		TestSupport.waitUntil(() -> ((ViewGroup) submit.findViewById(R.id.ll_container)).getChildCount() > 0);
		List<String> texts = TestSupport.visibleTexts(submit);
		assertTrue(texts.contains("Herbal soap"));
		assertFalse(texts.contains("Water filter jug"));
		assertTrue(texts.contains("￥72.0"));
	}
}
