/*
 * Robolectric tests of the card bag screen, run against an in-process backend. Each test seeds the
 * backend's coupon state for the member logged in by setUp, opens the bag activity, and reads the
 * ticket and coupon lists back as lists of texts. openBag holds the test until both list fragments
 * have hidden their progress bars, so rows are read only after the first answers. list finds a
 * fragment's inner ListView, and rows with collect flatten each adapter row into its visible,
 * non-empty texts. The redeem and scan tests go through the input dialog and the scanner activity,
 * then check toasts, started activities and what the backend stored.
 */
package com.quamevio.dejiaassistant.cardbag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.CardBagsActviity;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.GetCouponsActivity2;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.TicketDetailActivity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.fragment.CouponListFragment;
import com.quamevio.dejiaassistant.fragment.TicketListFragment;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.CouponState;
import backend.Store;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card bag (My tab): tickets and coupons, a ticket's details, redeeming a code, scanning a coupon's QR code. */
@RunWith(RobolectricTestRunner.class)
public class CardBagTest {
	/**
	 * Set anew in setUp for every test. state is the CouponState held in this server's store, so
	 * gives, clears and redeemed entries made on it change what the bag's requests return.
	 */
	private BackendServer server;
	private Store.Member member;
	private CouponState state;

	@Before
	public void setUp() {
		// The server comes first so that the logged-in member and the coupon state belong to the
		// same store.
		server = TestSupport.freshServer();
		member = TestSupport.loginAs("1");
		state = server.store.get(CouponState.class);
	}

	/** The card bag as the My tab's card-pack row opens it, once both lists have an answer. */
	private FragmentActivity openBag() throws Exception {
		FragmentActivity bag = Robolectric.buildActivity(CardBagsActviity.class).setup().get();
		// A fragment counts as answered once its view exists and its progressbar is GONE. The wait
		// needs exactly 2 of them, meaning the ticket list and the coupon list.
		TestSupport.waitUntil(() -> {
			int answered = 0;
			for (Fragment f : bag.getSupportFragmentManager().getFragments()) {
				answered += f.getView() != null && f.getView().findViewById(R.id.progressbar).getVisibility() == View.GONE ? 1 : 0;
			}
			return answered == 2;
		});
		// Runs what the answers posted, so the adapters are filled before any test reads rows.
		TestSupport.settle();
		return bag;
	}

	/**
	 * Returns the first fragment of the given class that has a view, and null if there is none.
	 */
	private static ListView list(FragmentActivity bag, Class<?> tab) {
		for (Fragment f : bag.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f) && f.getView() != null) {
				return ((PullToRefreshListView) f.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
			}
		}
		return null;
	}

	/** The texts each row of the list shows, row by row (header and footer left out) */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		// The bounds skip header views at the start and footer views at the end. For example, with
		// 1 header, 12 adapter items and 1 footer, i runs from 1 to 11, giving 11 rows.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			List<String> texts = new ArrayList<String>();
			// Passing a null convertView makes the adapter build a fresh row view, so the texts
			// reflect the adapter's data at the moment of the call.
			collect(list.getAdapter().getView(i, null, list), texts);
			rows.add(texts);
		}
		return rows;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view is skipped together with all its children, so labels a row hides,
		// such as the split line's title, stay out of that row.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Texts are taken depth first, each parent before its children and the children in index
		// order; this order is what the row assertions compare against.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// The instanceof test sits in the loop condition, so for a plain view the loop does not
		// run.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	@Test
	public void bagListsTicketsAndCouponsWithUsedAndExpiredLast() throws Exception {
		// Seeds three coupons, one expired, one unused and one marked used by an order number,
		// plus one ticket whose number the row must show.
		state.give(server.store, member.no, state.templates.get("C1003")); // its validity ended in 2020
		state.give(server.store, member.no, state.templates.get("C1001"));
		state.give(server.store, member.no, state.templates.get("C1005")).usedBy = "O100001";
		String ticket = state.give(server.store, member.no, state.templates.get("T2001")).no;
		FragmentActivity bag = openBag();

		List<List<String>> tickets = rows(list(bag, TicketListFragment.class));
		assertEquals(Arrays.asList(Arrays.asList("City Expo Centre", "未使用", ticket, "有效期至2099年12月31日")), tickets);
		List<List<String>> coupons = rows(list(bag, CouponListFragment.class));
		// The three coupons are listed unused first, then expired, then used.
		assertEquals(3, coupons.size());
		assertEquals(Arrays.asList("￥10", "满¥100可使用", "10 off over 100", "Use it on the member shop: 10 off over 100",
				"2024年01月01日-2099年12月31日", "未使用"), coupons.get(0));
		// the used and the expired one come after the unused one, below one split line
		assertEquals(Arrays.asList("Expired coupons", "￥20", "满¥200可使用", "20 off over 200",
				"Use it on the member shop: 20 off over 200", "2020年01月01日-2020年12月31日", "已过期"), coupons.get(1));
		// Only the amount and the status of the used coupon are checked. The status sits at index
		// 5 because this row carries no split-line title.
		assertEquals(Arrays.asList("￥30", "已使用"), Arrays.asList(coupons.get(2).get(0), coupons.get(2).get(5)));
	}

	@Test
	public void tappingATicketShowsItsDetails() throws Exception {
		String no = state.give(server.store, member.no, state.templates.get("T2002")).no;
		FragmentActivity bag = openBag();
		ListView tickets = list(bag, TicketListFragment.class);
		// The first data row sits at position getHeaderViewsCount(); the null view and id 0 are
		// enough for the click.
		tickets.performItemClick(null, tickets.getHeaderViewsCount(), 0);
		// Picks up the activity the bag started for the tapped row.
		Activity detail = TestSupport.startNext(bag);
		assertTrue(detail instanceof TicketDetailActivity);
		assertTrue(TestSupport.visibleTexts(detail).containsAll(Arrays.asList("入场券详情", "City Expo Centre", "未使用",
				"Tea house visit ticket", "Tea tasting", no, "永久有效")));
	}

	/** Drags the list up by a screen, as a finger does. */
	private static void dragUp(ListView list) {
		long t = SystemClock.uptimeMillis();
		// from starts 10 px above the bottom. Each of the 10 moves rises by from/10 in 10 ms
		// steps; with a height of 800, from is 790, the first move goes to 711 and the tenth
		// reaches 0, and UP follows at 120 ms.
		float x = list.getWidth() / 2f, from = list.getHeight() - 10f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from - i * from / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 0, 0));
		TestSupport.idleFor(100);
	}

	@Test
	public void ticketsComeTenAPageAndScrollingToTheEndLoadsTheRest() throws Exception {
		// Twelve tickets make one full page of 10 plus a second page of 2.
		for (int i = 0; i < 12; i++) {
			state.give(server.store, member.no, state.templates.get("T2001"));
		}
		FragmentActivity bag = openBag();
		ListView tickets = list(bag, TicketListFragment.class);
		assertEquals(10, rows(tickets).size());
		// Two drags bring the list to its end, which triggers loading the next page.
		dragUp(tickets);
		dragUp(tickets);
		TestSupport.waitUntil(() -> rows(tickets).size() == 12);
		// A drag past the last page gets the no-more-data toast instead of another request.
		dragUp(tickets);
		TestSupport.waitUntil(() -> "没有更多数据".equals(TestSupport.toast()));
	}

	@Test
	public void aRefreshAfterTheLastTicketIsGoneEmptiesTheList() throws Exception {
		state.give(server.store, member.no, state.templates.get("T2001"));
		FragmentActivity bag = openBag();
		ListView tickets = list(bag, TicketListFragment.class);
		assertEquals(1, rows(tickets).size());
		// Emptied behind the loaded list, so only a reload can clear the rows.
		state.bag.clear();
		// the coupon list asks the ticket list to reload, as after a code is redeemed
		EventBus.getDefault().post(new EventEntity("EVENT_KEY_REFESH_LIST", ""));
		TestSupport.waitUntil(() -> rows(tickets).isEmpty());
	}

	@Test
	public void redeemingACodePutsItsCouponInTheBag() throws Exception {
		FragmentActivity bag = openBag();
		// Before any redeem, the coupon list shows the empty-data text.
		assertTrue(TestSupport.visibleTexts(bag).contains(bag.getString(R.string.empty_data)));
		bag.findViewById(R.id.tv_get_coupons).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_input)).setText(" DJ2024A1B2 ");
		dialog.findViewById(R.id.tv_submit).performClick();
		TestSupport.waitUntil(() -> "领取成功".equals(TestSupport.toast()));
		assertFalse(dialog.isShowing());
		TestSupport.waitUntil(() -> rows(list(bag, CouponListFragment.class)).size() == 1);
		assertEquals("30 off over 200", rows(list(bag, CouponListFragment.class)).get(0).get(2));
		// The second argument selects the bag: "1" holds the coupon redeemed here, and "2" holds
		// the ticket further down.
		assertEquals("C1005", state.bag(member.no, "1").get(0).template.no);
		assertEquals(Arrays.asList("DJ2024A1B2"), state.redeemed);
		// a ticket's code: the ticket list reloads too
		bag.findViewById(R.id.tv_get_coupons).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_input)).setText("DJ2024T001");
		dialog.findViewById(R.id.tv_submit).performClick();
		TestSupport.waitUntil(() -> rows(list(bag, TicketListFragment.class)).size() == 1);
		assertEquals("Tea house visit ticket", state.bag(member.no, "2").get(0).template.name);
	}

	@Test
	public void redeemingSendsNothingForAnEmptyCodeAndRefusesUnknownAndSpentOnes() throws Exception {
		// Marks the code as already spent before the bag opens.
		state.redeemed.add("DJ2024C3D4");
		FragmentActivity bag = openBag();
		bag.findViewById(R.id.tv_get_coupons).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView input = dialog.findViewById(R.id.et_input);
		// With the input left empty, the request count must not change within 500 ms, so the empty
		// check runs before any request.
		int sent = server.received.size();
		dialog.findViewById(R.id.tv_submit).performClick();
		TestSupport.idleFor(500);
		assertEquals(sent, server.received.size());
		input.setText("DJ0000");
		dialog.findViewById(R.id.tv_submit).performClick();
		TestSupport.waitUntil(() -> "兑换码无效".equals(TestSupport.toast()));
		input.setText("DJ2024C3D4");
		dialog.findViewById(R.id.tv_submit).performClick();
		TestSupport.waitUntil(() -> "兑换码已使用".equals(TestSupport.toast()));
		// After a refusal the dialog stays open and nothing is added to the bag.
		assertTrue(dialog.isShowing());
		assertTrue(state.bag(member.no, "1").isEmpty());
	}

	/** The scanner the bag's title-bar icon opens, handed the given code as a camera would. */
	private void scan(FragmentActivity bag, String code) {
		((CardBagsActviity) bag).toolBarView.getIvTitleRight().performClick();
		ShadowActivity.IntentForResult started = shadowOf(bag).getNextStartedActivityForResult();
		// The title icon starts the scanner for a result with request code 111.
		assertEquals(111, started.requestCode);
		Intent scanner = shadowOf(bag).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		// Builds the scanner from the intent the bag started, as the system would.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
		// A null code stands for a cancelled scan, made with the back key.
		if (code == null) {
			capture.onBackPressed();
		} else {
			capture.onScanned(code);
		}
		// Returns the scanner's result code and intent to the bag, then runs whatever the bag
		// posted in response.
		shadowOf(bag).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		TestSupport.idleFor(0);
	}

	@Test
	public void scanningACouponCodeOpensItsClaimPage() throws Exception {
		// the keys that decrypt the link come as the home tab resumes
		MyApplication.getInstance().loadAesInfo();
		TestSupport.waitUntil(() -> AppSettings.getInstance().getAesInfo() != null);
		FragmentActivity bag = openBag();
		scan(bag, CouponState.qrLink("", "C1004"));
		Activity claim = TestSupport.startNext(bag);
		assertTrue(claim instanceof GetCouponsActivity2);
		assertEquals("C1004", claim.getIntent().getStringExtra("coupon_no"));
		// The claim page fills in the member number only after its own request answers.
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(claim).contains("会员号码：" + member.no));
	}

	@Test
	public void scannedPlainLinksOpenAsWebPagesAndACancelledScanOpensNothing() throws Exception {
		FragmentActivity bag = openBag();
		scan(bag, "https://promo.example/spring.html");
		Activity page = TestSupport.startNext(bag);
		assertTrue(page instanceof FastPayActivity);
		assertEquals("https://promo.example/spring.html", page.getIntent().getStringExtra("url"));
		scan(bag, null);
		// After a cancelled scan, the bag starts nothing.
		assertNull(shadowOf(bag).getNextStartedActivity());
	}
}
