/*
 * Checks the member-standing screens against a fresh backend whose member tree is built in setUp:
 * the performance page, the prize rank and its monthly history, the hall-of-fame ranking and
 * search, and the membership expiry page. Each test opens a screen through Steps.open and waits
 * for a text that appears once the backend has answered. It then reads the visible texts or the
 * backend's stored member. R2's activation is the one lever the tests move: switching it to active
 * changes what the prize and ranking screens report.
 */
package com.quamevio.dejiaassistant.members;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.CelebrityActivity;
import com.quamevio.dejiaassistant.activity.ExpiresActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.MyPerformanceActivity;
import com.quamevio.dejiaassistant.activity.MyPrizeExplainActivity;
import com.quamevio.dejiaassistant.activity.MyPrizeInfoActivity;
import com.quamevio.dejiaassistant.activity.MyPrizeRecordActivity;
import com.quamevio.dejiaassistant.activity.RankingListActivity;
import com.quamevio.dejiaassistant.activity.RankingSearchActivity;
import com.quamevio.dejiaassistant.view.ToolBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Performance of my two markets, my prize rank and its history, the hall of fame, membership expiry. */
@RunWith(RobolectricTestRunner.class)
public class StandingTest {
	private BackendServer server;
	/**
	 * r2 is kept so a test can switch its activation before opening a screen; me is the logged-in
	 * member whose extra map the backend fills.
	 */
	private Store.Member me, r2;

	/** Two active members in market 1 below me, two in market 2 (the second of them waiting for activation) */
	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		me = TestSupport.loginAs("1");
		// This name is what the ranking search matches when "li" is typed, and what its result
		// card shows.
		me.extra.put("name", "Lin");
		// Steps.member takes the recommender and then the placement parent, so L1 sits directly
		// under me in area "1" and L2 sits under L1, making market 1 worth 300 + 200 = 500 PV.
		Store.Member l1 = Steps.member(server, me, me, "1", "L1", 300);
		Steps.member(server, me, l1, "1", "L2", 200);
		Store.Member r1 = Steps.member(server, me, me, "2", "R1", 100);
		r2 = Steps.member(server, me, r1, "1", "R2", 50);
		// R2 is set inactive after creation, so its 50 PV is in the tree but it waits for
		// activation until a test sets "Y".
		r2.isActive = "N";
	}

	@Test
	public void myPerformanceShowsTheBiggerAndTheSmallerMarket() throws Exception {
		Activity performance = Steps.open(MyPerformanceActivity.class);
		Steps.waitForText(performance, "Total PV");
		List<String> texts = TestSupport.visibleTexts(performance);
		// 500 is L1 plus L2; 100 equals R1's PV alone, without R2's 50.
		assertTrue(texts.contains("PV值:500") && texts.contains("PV值:100"));
		assertTrue(texts.contains("PV值:400"));
		assertTrue(TestSupport.visibleTexts(performance).contains("Waiting for activation"));
	}

	@Test
	public void myPrizeRankRisesWhenTheMarketsAreFullAndGoesIntoTheHistory() throws Exception {
		MyPrizeInfoActivity prize = Steps.open(MyPrizeInfoActivity.class);
		// With R2 inactive, market 2 has one active member, so the screen reports no prize.
		Steps.waitForText(prize, "2 active members in each market");
		assertTrue(TestSupport.visibleTexts(prize).contains("No prize"));

		r2.isActive = "Y";
		// The screen is opened again because the first instance loaded its data before the change.
		prize = Steps.open(MyPrizeInfoActivity.class);
		Steps.waitForText(prize, "2 members of Prize 1 in each market");
		assertTrue(TestSupport.visibleTexts(prize).contains("Prize 2"));
		prize.toolBarView.getBtnTitleRight().performClick();
		TestSupport.awaitStarted(prize, MyPrizeExplainActivity.class);
		// The record link is clicked on the prize screen; the explain screen is only checked as
		// started.
		prize.findViewById(R.id.tv_record).performClick();

		Activity history = TestSupport.start(TestSupport.awaitStarted(prize, MyPrizeRecordActivity.class));
		// Calendar.MONTH counts from 0, so adding 1 gives the month number that the history
		// heading shows.
		Steps.waitForText(history, (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月");
		assertTrue(TestSupport.visibleTexts(history).contains("Prize 1"));
		assertEquals("1", me.extra.get("prize"));
	}

	@Test
	public void theHallOfFameRanksMembersByPrizeAndFindsThem() throws Exception {
		// R2 is activated before opening, because the expected rank needs both markets full.
		r2.isActive = "Y";
		CelebrityActivity hall = Steps.open(CelebrityActivity.class);
		Steps.waitForText(hall, "我在贡献榜中的排名： Prize 1  第1名");
		TestSupport.tap(hall, "Prize 1");
		Intent list = TestSupport.awaitStarted(hall, RankingListActivity.class);
		assertEquals("1", list.getStringExtra("prize"));
		Activity ranking = TestSupport.start(list);
		Steps.waitForText(ranking, "ID：" + me.no);

		((ToolBarView) hall.findViewById(R.id.mToolBar)).getIvTitleRight().performClick();
		Activity search = TestSupport.start(TestSupport.awaitStarted(hall, RankingSearchActivity.class));
		((EditText) search.findViewById(R.id.et_search)).setText("li");
		// Typing alone triggers the search, and the result comes as a dialog, so the test waits
		// for one to exist before reading it.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog card = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(card).contains("Lin"));
		// 650 is the sum of all four members' PV: 300 + 200 + 100 + 50.
		assertTrue(TestSupport.visibleTexts(card).contains("650"));
	}

	@Test
	public void theMembershipExpiryShowsThePvThatRenewsIt() throws Exception {
		// A paid order gives the member pending PV, which the expiry page shows next to the PV
		// that renewal needs.
		Steps.paidOrder(server, me, "G1004", 5);
		MainActivity main = Steps.open(MainActivity.class);
		// Child 3 is the fourth tab, the one holding the membership row.
		main.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(main).stream().anyMatch(t -> t.startsWith("Membership valid until")));
		main.findViewById(R.id.rl_user_year).performClick();
		Activity expires = TestSupport.start(TestSupport.awaitStarted(main, ExpiresActivity.class));
		List<String> texts = TestSupport.visibleTexts(expires);
		assertTrue(texts.contains("Pending 60PV") && texts.contains("Needed 300PV"));
		assertTrue(texts.contains("Renew the membership with 300 PV of orders a year"));
	}
}
