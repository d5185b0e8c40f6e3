/*
 * Robolectric tests seed earnings for member "1" straight into the server's MallState list and
 * check two screens. EShopIncomeActivity is a per-period list that loads more as it is scrolled
 * and shows a retry view when empty. MallIncomeActivity has two fragments that list unsettled and
 * settled settlements and load more when pulled up. Because earn appends to the server's list,
 * earnings added after a screen opens are served on its next request. dragUp makes slow touch
 * drags, scrollUntil and pullUntilNoMore repeat them, and list and texts read rows back.
 */
package com.quamevio.dejiaassistant.mall;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.EShopIncomeActivity;
import com.quamevio.dejiaassistant.activity.MallIncomeActivity;
import com.quamevio.dejiaassistant.fragment.EarnListFragment;
import com.quamevio.dejiaassistant.fragment.EarnListFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.MallArea;
import backend.MallState;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the member earned through the e-shop: the income of each period, and the settlements settled or not yet. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {
	private Store.Member me;
	/**
	 * The server's earnings list itself. earn adds to it, and the retry test relies on additions
	 * made after a screen opened being served.
	 */
	private List<MallState.Earning> earnings;

	@Before
	public void setUp() {
		BackendServer server = TestSupport.freshServer();
		me = TestSupport.loginAs("1");
		earnings = server.store.get(MallState.class).earnings;
	}

	/**
	 * Records one earning of the logged-in member: the period, its kind, the amount and whether it
	 * is settled.
	 */
	private void earn(String period, String kind, double amount, boolean settled) {
		earnings.add(new MallState.Earning(me.no, period, kind, amount, settled));
	}

	/** Drags the finger slowly up the view by dy pixels (no fling), as a user scrolls down a list */
	public static void dragUp(View view, int dy) {
		// All events share the down time t, and the moves are spaced a second apart, so the drag
		// is too slow for the list to fling.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() - 10f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten steps of a tenth of dy each: with dy 400 the finger goes from y to y - 40, y - 80
		// and so on, down to y - 400.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
		}
		// The finger lifts at the final position 11 seconds after the down; the idle then lets the
		// list react.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, x, y - dy, 0));
		TestSupport.idleFor(100);
	}

	@Test
	public void theIncomeOfEachPeriodLoadsMoreAtTheEnd() throws Exception {
		// Each of twenty periods gets a settled sale worth the day's number and an unsettled
		// invitation of 5.
		for (int day = 1; day <= 20; day++) {
			earn(String.format("2024-05-%02d", day), MallArea.SALES, day, true);
			earn(String.format("2024-05-%02d", day), "Invitation", 5, false);
		}
		// A second, unsettled sale on the last day, so that day's Sales row carries both an
		// unsettled and a settled amount.
		earn("2024-05-20", MallArea.SALES, 0.5, false);
		EShopIncomeActivity screen = Robolectric.buildActivity(EShopIncomeActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.list_view);
		// The first load gives the list 17 entries; the rest of the 20 periods arrive after
		// scrolling.
		TestSupport.waitUntil(() -> list.getCount() == 17);
		List<String> texts = TestSupport.visibleTexts(screen);
		// The newest period comes first, and its date label sits right before the first "Sales".
		assertEquals("日期:  2024-05-20", texts.get(texts.indexOf("Sales") - 1));
		// For 2024-05-20, each kind shows its unsettled total and then its settled total: Sales
		// 0.50 and 20.00 (the day-20 sale), Invitation 5.00 and 0.00.
		assertEquals(texts.subList(texts.indexOf("Sales"), texts.indexOf("Sales") + 6),
				Arrays.asList("Sales", "0.50", "20.00", "Invitation", "5.00", "0.00"));

		scrollUntil(list, () -> list.getCount() == 20);
		assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
		// Scrolling on after all 20 periods have loaded ends with the toast "没有更多数据".
		scrollUntil(list, () -> "没有更多数据".equals(TestSupport.toast()));
	}

	@Test
	public void noIncomeYetShowsAnEmptyViewThatRetries() throws Exception {
		EShopIncomeActivity screen = Robolectric.buildActivity(EShopIncomeActivity.class).setup().get();
		View empty = screen.findViewById(R.id.empty_view);
		// With no earnings, the load ends in the empty view.
		TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertTrue(TestSupport.visibleTexts(screen).contains("No data"));
		earn("2024-05-01", "Invitation", 8, false);
		// Retry asks again and now finds the earning added after the screen opened.
		screen.findViewById(R.id.tv_retry).performClick();
		ListView list = screen.findViewById(R.id.list_view);
		TestSupport.waitUntil(() -> list.getCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		assertTrue(TestSupport.visibleTexts(screen).contains("8.00"));
	}

	@Test
	public void theSettlementsNotYetSettledAndSettledPullUpForMore() throws Exception {
		// Unsettled: 2024-06-01 with 10 and 3, 2024-06-02 with 4, and 19 April days of 1 each make
		// 21 periods.
		earn("2024-06-01", MallArea.SALES, 10, false);
		earn("2024-06-01", "Invitation", 3, false);
		earn("2024-06-02", MallArea.SALES, 4, false);
		for (int day = 1; day <= 19; day++) {
			earn(String.format("2024-04-%02d", day), MallArea.SALES, 1, false);
		}
		// Settled: 2024-05-01 with 100 and 20, 2024-05-02 with 50 and 2024-04-30 with 7 make three
		// periods.
		earn("2024-05-01", MallArea.SALES, 100, true);
		earn("2024-05-01", "Invitation", 20, true);
		earn("2024-05-02", MallArea.SALES, 50, true);
		earn("2024-04-30", "Invitation", 7, true);
		MallIncomeActivity screen = Robolectric.buildActivity(MallIncomeActivity.class).setup().get();
		ListView unsettled = list(screen, EarnListFragment2.class);
		// The first page holds 20 of the 21 unsettled periods, newest first.
		TestSupport.waitUntil(() -> unsettled.getCount() == 20);
		assertEquals(Arrays.asList("2024-06-02", "4.00", "推荐奖金：4.00", "代理商收益:0.00"), texts(unsettled.getChildAt(0)));
		// Each row shows the date, the sum of both kinds, then sales and invitation: 10 + 3 gives
		// 13.00 for 2024-06-01.
		assertEquals(Arrays.asList("2024-06-01", "13.00", "推荐奖金：10.00", "代理商收益:3.00"), texts(unsettled.getChildAt(1)));
		pullUntilNoMore(unsettled);
		// Pulling up fetched the 21st period.
		assertEquals(21, unsettled.getCount());

		EShopTest.tapText(screen.getWindow().getDecorView(), "已结算收益");
		ListView settled = list(screen, EarnListFragment.class);
		// The settled list first shows a single row, the newest period 2024-05-02; the older two
		// arrive by pulling up.
		TestSupport.waitUntil(() -> settled.getChildCount() == 1);
		assertEquals("50.00", texts(settled.getChildAt(0)).get(1));
		pullUntilNoMore(settled);
		// 100 + 20 gives 120.00, and 2024-04-30 comes last with 7.00.
		assertEquals(Arrays.asList("2024-05-01", "120.00", "推荐奖金：100.00", "代理商收益:20.00"), texts(settled.getChildAt(1)));
		assertEquals("7.00", texts(settled.getChildAt(2)).get(1));
	}

	/** Scrolls to the list's end and pulls up, page after page, until it shows that there is no more */
	private static void pullUntilNoMore(ListView list) throws Exception {
		// The list's parent holds the end-of-data text and is the view that gets dragged.
		View layout = (View) list.getParent();
		// At most ten rounds. Each round jumps to the last item so that a pull-up can load, drags
		// half the parent's height and lets the views settle.
		for (int i = 0; i < 10 && TestSupport.findText(layout, "没有更多数据了") == null; i++) {
			list.setSelection(list.getCount() - 1);
			TestSupport.idleFor(100);
			dragUp(layout, layout.getHeight() / 2);
			TestSupport.settle();
		}
		// Fails if the end text never appeared within the ten rounds.
		assertTrue(TestSupport.findText(layout, "没有更多数据了") != null);
	}

	private static ListView list(MallIncomeActivity screen, Class<? extends Fragment> type) {
		// Picks the first fragment of the given class and returns the list in its view.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView().findViewById(R.id.listView);
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	/**
	 * Collects the texts depth-first in child order, so a row's TextView texts come out in layout
	 * order, as the row assertions compare them.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** Scrolls the list down a screen at a time until the condition holds (at most 20 times) */
	private static void scrollUntil(ListView list, Callable<Boolean> condition) throws Exception {
		// At most 20 drags of half the list's height; the condition is checked before each one.
		for (int i = 0; i < 20 && !condition.call(); i++) {
			dragUp(list, list.getHeight() / 2);
			// The empty wait and the short sleep give the load started by the drag time to deliver
			// before the next check.
			TestSupport.waitUntil(() -> true);
			Thread.sleep(200);
		}
		// A last wait for the condition, so that a load still running after the final drag can
		// finish.
		TestSupport.waitUntil(condition);
	}
}
