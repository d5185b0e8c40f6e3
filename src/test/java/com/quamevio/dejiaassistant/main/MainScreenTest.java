/*
 * Tests of the main screen against a fresh server for each test. They cover tab visibility and
 * switching by user type, the pay-password dialog that guards the member tab and its lockout,
 * leaving with two back presses, the version check made at start, and how a poster in the intent,
 * given at creation or later through newIntent, picks the next screen. A test logs in before it
 * opens the screen wherever the logged-in state matters, since the screen reads that state when it
 * is built.
 */
package com.quamevio.dejiaassistant.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.ProductDetailActivity;
import com.quamevio.dejiaassistant.activity.ShopListActivity;
import com.quamevio.dejiaassistant.activity.UserGuideActivity;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.entity.PostersEntity;
import com.quamevio.dejiaassistant.fragment.MemberTabFragment;
import com.quamevio.dejiaassistant.fragment.MessageFragment;
import com.quamevio.dejiaassistant.fragment.MyInfoFragment;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import backend.BackendServer;
import backend.NewsArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen: its four tabs, the log-in gate, the update check it starts, a poster's target. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
	}

	@Test
	public void aDealerMovesBetweenTheTabsAndOpensTheMemberTabWithThePayPassword() throws Exception {
		Store.Member member = TestSupport.loginAs("1");
		MainActivity main = Main.open();
		assertEquals(4, Main.visibleTabs(main));
		// Waits for the pay_pw_countdown value from the server, so the no-dialog window tested at
		// the end is known to be set.
		TestSupport.waitUntil(() -> "300".equals(AppSettings.getInstance().getPayPwCountdown()));

		Main.tap(main, 1);
		assertTrue(Main.current(main) instanceof MessageFragment);
		Main.tap(main, 3);
		assertTrue(Main.current(main) instanceof MyInfoFragment);

		Main.tap(main, 2);
		PayPwdDialog dialog = (PayPwdDialog) ShadowDialog.getLatestDialog();
		// A wrong password counts one failure on the server, the toast reports 4 tries left, and
		// the My tab stays current.
		TestSupport.typePayPassword(dialog, "123457");
		TestSupport.waitUntil(() -> "支付密码错误，还可以输入4次".equals(TestSupport.toast()));
		assertEquals(1, member.payPwdFailures);
		assertTrue(Main.current(main) instanceof MyInfoFragment);

		// The right password closes the dialog, opens the member tab and resets the failure count
		// to 0.
		TestSupport.typePayPassword(dialog, "123456");
		TestSupport.waitUntil(() -> !dialog.isShowing());
		assertTrue(Main.current(main) instanceof MemberTabFragment);
		assertEquals(0, member.payPwdFailures);

		// within the pay_pw_countdown seconds the member tab opens without the dialog
		Main.tap(main, 0);
		Main.tap(main, 2);
		assertTrue(Main.current(main) instanceof MemberTabFragment);
		// Across the whole test only one pay-password dialog was ever shown.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PayPwdDialog).count());
	}

	@Test
	public void theFifthWrongPayPasswordLocksItAndOffersItsRecovery() throws Exception {
		Store.Member member = TestSupport.loginAs("1");
		// With 4 failures already counted, the next wrong entry is the fifth.
		member.payPwdFailures = 4;
		MainActivity main = Main.open();
		Main.tap(main, 2);
		PayPwdDialog dialog = (PayPwdDialog) ShadowDialog.getLatestDialog();
		TestSupport.typePayPassword(dialog, "654321");
		TestSupport.waitUntil(() -> !dialog.isShowing());
		Dialog locked = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.visibleTexts(locked).contains("支付密码已被锁定，请找回支付密码"));
		locked.findViewById(R.id.btn_choose_right).performClick();
		// The recovery button starts mobile verification with key_type "7".
		assertEquals("7", TestSupport.started(main, VerifyMobileActivity.class).getStringExtra("key_type"));

		// locked, even the right password is refused
		Main.tap(main, 2);
		PayPwdDialog again = (PayPwdDialog) ShadowDialog.getLatestDialog();
		TestSupport.typePayPassword(again, "123456");
		TestSupport.waitUntil(() -> !again.isShowing());
		assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog()).contains("支付密码已被锁定，请找回支付密码"));
		assertFalse(Main.current(main) instanceof MemberTabFragment);
	}

	@Test
	public void loggedOutTheOtherTabsOpenTheLogInChoiceAndAnOrdinaryUserHasNoMemberTab() throws Exception {
		MainActivity main = Main.open();
		assertEquals(3, Main.visibleTabs(main));
		// While logged out, tabs 1 and 3 start the log-in choice, and the current tab stays at 0.
		for (int tab : new int[]{1, 3}) {
			Main.tap(main, tab);
			TestSupport.started(main, LoginTypeSelectActivity.class);
			assertEquals(0, main.tabHost.getCurrentTab());
		}

		TestSupport.loginAs("2");
		// The screen is rebuilt after logging in, because the tabs are set up when it is created.
		main = Main.open();
		assertEquals(3, Main.visibleTabs(main));
		assertEquals(View.GONE, main.tabHost.getTabWidget().getChildTabViewAt(2).getVisibility());
	}

	@Test
	public void backTwiceLeaves() {
		MainActivity main = Main.open();
		main.onBackPressed();
		assertEquals("再按一次退出", TestSupport.toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewerReleaseOnTheServerIsOfferedWhenTheMainScreenStarts() throws Exception {
		NewsArea.NewsState state = server.store.get(NewsArea.NewsState.class);
		Main.open();
		// At the same version the check request still reaches the server, but no dialog follows.
		TestSupport.waitUntil(() -> server.received.stream().anyMatch(r -> r.path.endsWith("check_version")));
		TestSupport.idleFor(500);
		assertNull(ShadowDialog.getLatestDialog());

		state.latestVersion = "1.1";
		state.tips = "Faster log-in";
		Main.open();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.visibleTexts(update).contains("发现新版本"));
		assertTrue(TestSupport.visibleTexts(update).contains("Faster log-in"));
	}

	@Test
	public void aForcedUpdateOfferedAgainWhenTheMainScreenIsRecreatedLeavesTheScreenOpen() throws Exception {
		NewsArea.NewsState state = server.store.get(NewsArea.NewsState.class);
		state.latestVersion = "1.1";
		// A minimum version equal to the latest one makes the update a forced one.
		state.minimumVersion = "1.1";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog first = ShadowDialog.getLatestDialog();

		// turning the device recreates the screen, which checks again
		controller.recreate();
		// Waits for a dialog other than the first one, meaning the one the recreated screen shows.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != first);
		assertFalse(controller.get().isFinishing());
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		assertTrue(TestSupport.visibleTexts(again).contains("需要更新版本"));
	}

	@Test
	public void aPosterHandedToTheMainScreenOpensItsTarget() {
		PostersEntity.PostersItem poster = new PostersEntity.PostersItem();
		poster.link_type = "gwlb";
		poster.goods_category = "2";
		// A "gwlb" poster opens the shop list with the poster's goods_category passed under the
		// key good_category.
		Intent next = TestSupport.started(Main.open(poster), ShopListActivity.class);
		assertEquals("2", next.getStringExtra("good_category"));

		poster.link_type = "spxq";
		poster.param_body = new HashMap<String, String>();
		poster.param_body.put("goods_code", "G1002");
		poster.param_body.put("goods_category", "1");
		// An "spxq" poster takes its goods code from param_body.
		next = TestSupport.started(Main.open(poster), ProductDetailActivity.class);
		assertEquals("G1002", next.getStringExtra("goods_code"));

		TestSupport.loginAs("1");
		poster.link_type = "hy";
		// For a logged-in dealer, an "hy" poster switches straight to tab 2, the member tab.
		assertEquals(2, Main.open(poster).tabHost.getCurrentTab());
	}

	@Test
	public void aPosterHandedToTheOpenMainScreenOpensThatPostersTarget() {
		PostersEntity.PostersItem first = new PostersEntity.PostersItem();
		first.link_type = "gwlb";
		first.goods_category = "2";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("postersItem", first)).setup();
		TestSupport.started(controller.get(), ShopListActivity.class);

		PostersEntity.PostersItem second = new PostersEntity.PostersItem();
		second.link_type = "xszy";
		// A poster delivered to the already open screen through newIntent is acted on too; "xszy"
		// opens the user guide.
		controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("postersItem", second));
		TestSupport.started(controller.get(), UserGuideActivity.class);
	}
}
