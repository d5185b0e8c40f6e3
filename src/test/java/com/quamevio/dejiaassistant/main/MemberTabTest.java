/*
 * Robolectric tests that drive the main screen's member tab against a fresh in-process backend,
 * with member "1" logged in. Each test seeds members into the server's store through presented,
 * opens the tab through memberTab and then acts on rows. The results are checked through started
 * intents, dialogs, toasts, row counts and the store itself. The tests cover the presented-members
 * list, deleting from the waiting-for-activation list by long press, the reload that follows a
 * delete after paging, and the permission check on the register button.
 */
package com.quamevio.dejiaassistant.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.MemberDetailActivity;
import com.quamevio.dejiaassistant.activity.Reg1Activity;
import com.quamevio.dejiaassistant.fragment.ActivateFragment;
import com.quamevio.dejiaassistant.mall.IncomeTest;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member tab: my members, the members waiting for activation, registering a new one. */
@RunWith(RobolectricTestRunner.class)
public class MemberTabTest {
	/**
	 * The fake backend for this test; its store is filled before the screen opens, so the app's
	 * first requests already see the seeded members.
	 */
	private BackendServer server;
	/**
	 * The logged-in member; its number is used as the presenter of seeded members.
	 */
	private Store.Member me;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		me = TestSupport.loginAs("1");
	}

	/**
	 * Adds a member to the store and sets its presenter number, its active flag ("Y" or "N" in
	 * these tests) and the display name the rows show.
	 */
	private Store.Member presented(String presenter, String name, String active) {
		Store.Member m = server.store.addMember(LoginArea.md5("secret1"), LoginArea.md5("123456"));
		m.presenterNo = presenter;
		m.isActive = active;
		m.extra.put("name", name);
		return m;
	}

	/** The main screen on its member tab, the pay password given a moment ago. */
	private MainActivity memberTab() throws Exception {
		// Setting the last verify time one second back makes the pay password count as recently
		// given when the tab opens.
		AppSettings.getInstance().getUserPrefs().setLastVerifyTime(System.currentTimeMillis() - 1000);
		MainActivity main = Main.open();
		// the grace period after a pay-password check comes with the dictionary the main screen loads
		TestSupport.waitUntil(() -> "300".equals(AppSettings.getInstance().getPayPwCountdown()));
		// Tab index 2 is the member tab.
		Main.tap(main, 2);
		return main;
	}

	@Test
	public void aDealerSeesTheMembersHePresentedAndOpensOne() throws Exception {
		Store.Member wang = presented(me.no, "Wang", "Y");
		presented(me.no, "Zhao", "N");
		// Qian is presented by a different number and must never appear in my list.
		presented("99999", "Qian", "Y");
		MainActivity main = memberTab();
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(main).contains("Wang"));
		assertFalse(TestSupport.visibleTexts(main).contains("Qian"));

		View row = TestSupport.findText(main.getWindow().getDecorView(), "Wang");
		clickRow(row);
		Intent detail = TestSupport.started(main, MemberDetailActivity.class);
		assertEquals(wang.no, detail.getStringExtra("no"));
		// A member opened from this list carries MEM_TYPE "0" in the detail intent.
		assertEquals("0", detail.getStringExtra("MEM_TYPE"));
	}

	/**
	 * Walks up from any view inside a row to the list's direct child, then performs an item click
	 * with that row's adapter position and id. This runs the list's item-click listener as a real
	 * tap would. The view must sit inside a ListView.
	 */
	private static void clickRow(View inRow) {
		View row = inRow;
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void anUnactivatedMemberIsDeletedAfterConfirming() throws Exception {
		Store.Member zhao = presented(me.no, "Zhao", "N");
		MainActivity main = memberTab();
		// Switches to the list of members waiting for activation.
		main.findViewById(R.id.rl_activate).performClick();
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(main).contains("Zhao"));
		assertTrue(TestSupport.visibleTexts(main).contains("（剩余30天）"));

		View row = TestSupport.findText(main.getWindow().getDecorView(), "Zhao");
		// Climbs to the first long-clickable ancestor, the view that carries the row's long-click
		// handler.
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		row.performLongClick();
		// The confirm dialog is the latest one shown; its right button confirms the delete.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_choose_right).performClick();
		TestSupport.waitUntil(() -> "删除成功".equals(TestSupport.toast()));
		// The delete is checked on both sides: the member is gone from the store and the row
		// leaves the screen.
		assertFalse(server.store.members.containsKey(zhao.no));
		TestSupport.waitUntil(() -> !TestSupport.visibleTexts(main).contains("Zhao"));
	}

	@Test
	public void holdingAnUnactivatedMemberOffersDeletingWithoutOpeningHim() throws Exception {
		presented(me.no, "Zhao", "N");
		MainActivity main = memberTab();
		main.findViewById(R.id.rl_activate).performClick();
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(main).contains("Zhao"));
		View row = TestSupport.findText(main.getWindow().getDecorView(), "Zhao");
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		// A real touch sequence is used here instead of performLongClick, so that a tap firing on
		// release would show up as a started detail screen.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The press is held 100 ms past the long-press timeout so the long press fires before the
		// finger lifts.
		TestSupport.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		TestSupport.idleFor(100);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Drains every started intent; none of them may open the member detail.
		for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
			assertFalse(MemberDetailActivity.class.getName().equals(next.getComponent().getClassName()));
		}
	}

	@Test
	public void afterMorePagesADeleteReloadsTheFirstPage() throws Exception {
		// Zero-padded names such as M01 and M25 give each of the 25 waiting members a fixed
		// two-digit label.
		for (int i = 1; i <= 25; i++) {
			presented(me.no, String.format("M%02d", i), "N");
		}
		MainActivity main = memberTab();
		main.findViewById(R.id.rl_activate).performClick();
		// The waiting list lives in an ActivateFragment among the current tab's child fragments;
		// its PullToRefreshListView wraps the real ListView.
		Fragment page = Main.current(main).getChildFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ActivateFragment).findFirst().get();
		ListView rows = ((PullToRefreshListView) page.getView().findViewById(R.id.listView)).getRefreshableView();
		// Data rows are the count minus header and footer rows; the first page holds 20 of the 25
		// members.
		TestSupport.waitUntil(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 20);
		// Up to five tries: scroll to the last data row, then drag up half the list height to load
		// more, until M25 is on screen.
		for (int i = 0; i < 5 && TestSupport.findText(main.getWindow().getDecorView(), "M25") == null; i++) {
			rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1);
			TestSupport.idleFor(100);
			IncomeTest.dragUp(rows, rows.getHeight() / 2);
			TestSupport.settle();
		}
		View row = TestSupport.findText(main.getWindow().getDecorView(), "M25");
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		row.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right).performClick();
		TestSupport.waitUntil(() -> "删除成功".equals(TestSupport.toast()));
		// the reload starts again from the first page
		TestSupport.waitUntil(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 20);
		// Scrolling back to the top shows that the reloaded list starts at M01 again.
		rows.setSelection(0);
		TestSupport.idleFor(100);
		assertTrue(TestSupport.visibleTexts(main).contains("M01"));
	}

	@Test
	public void onlyADealerAllowedToRegisterOpensTheRegistration() throws Exception {
		MainActivity main = memberTab();
		main.findViewById(R.id.iv_add_member).performClick();
		// Without the leader setting, the button only shows a refusal toast.
		assertEquals("当前用户未授权，不可注册会员", TestSupport.toast());

		AppSettings.getInstance().setLeader(true);
		main.findViewById(R.id.iv_add_member).performClick();
		TestSupport.started(main, Reg1Activity.class);
	}
}
