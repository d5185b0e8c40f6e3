/*
 * A single Robolectric walk through the app, from the splash screen through the main tabs, logged
 * out and then logged in as a leader member. open builds each started screen from its intent and
 * fails if that screen finishes at once. tapRow clicks list rows by their shown text. The walk
 * logs in through the dealer login, and then opens the first screen of each area on the home,
 * message, member and My tabs. Pay-password dialogs are answered whenever they appear. At the end
 * it checks two settings that the taps have set.
 */
package com.quamevio.dejiaassistant.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.AddressListActivity;
import com.quamevio.dejiaassistant.activity.AppSetActivity;
import com.quamevio.dejiaassistant.activity.CarActivity;
import com.quamevio.dejiaassistant.activity.CardBagsActviity;
import com.quamevio.dejiaassistant.activity.CelebrityActivity;
import com.quamevio.dejiaassistant.activity.ContractActivity;
import com.quamevio.dejiaassistant.activity.CreatMallActivity;
import com.quamevio.dejiaassistant.activity.HelpAndFeedbackActivity;
import com.quamevio.dejiaassistant.activity.LoginActivity;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.MemberDetailActivity;
import com.quamevio.dejiaassistant.activity.NewsActivity;
import com.quamevio.dejiaassistant.activity.Reg1Activity;
import com.quamevio.dejiaassistant.activity.SafeCenterActivity;
import com.quamevio.dejiaassistant.activity.ShopListActivity;
import com.quamevio.dejiaassistant.activity.Splash_LOGOScreen;
import com.quamevio.dejiaassistant.activity.UserGuideActivity;
import com.quamevio.dejiaassistant.activity.WalletActivity;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.activity.AfterSalesActivity;
import com.quamevio.dejiaassistant.myorder.MyOrderActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.view.ToolBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** From the launcher through the main tabs, logged out and then logged in, to each area's first screen. */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {

	/** Opens the screen the intent names, as the app starts it, and checks that it stays open. */
	private static Activity open(Intent intent) throws Exception {
		// The screen class is loaded by the name in the intent's component, so any started intent
		// can be opened without knowing its type in advance.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume with the given intent; settle
		// then lets its first work run.
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.settle();
		assertFalse(type.getSimpleName() + " closed at once", screen.isFinishing());
		return screen;
	}

	/** Taps the row of the list that shows the text. */
	private static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestSupport.findText(list.getChildAt(i), text) != null) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	@Test
	public void fromTheLauncherEachAreasFirstScreenOpens() throws Exception {
		BackendServer server = TestSupport.freshServer();
		Store.Member member = server.store.addMember(LoginArea.md5("secret1"), LoginArea.md5("123456"));
		member.mobile = "13800005678";
		// The leader flag lets this member reach the registration screen later in the walk.
		member.isLeader = "Y";
		// With the guide marked as entered, the splash is expected to lead straight to the main
		// screen, as the cast below assumes.
		AppSettings.getInstance().setEnterGuide(true);
		Activity splash = Robolectric.buildActivity(Splash_LOGOScreen.class).setup().get();
		// The splash keep time is read in seconds and idled in milliseconds.
		TestSupport.idleFor(AppSettings.getInstance().getSplashKeepTime() * 1000L);
		MainActivity start = (MainActivity) TestSupport.startNext(splash);

		// logged out, the message, member and my tabs ask to log in first
		for (int tab = 1; tab <= 3; tab++) {
			Main.tap(start, tab);
			TestSupport.started(start, LoginTypeSelectActivity.class);
		}
		// Tapping the My tab again gives a fresh log-in intent, which this time is opened and
		// followed through.
		Main.tap(start, 3);
		Activity choice = open(TestSupport.started(start, LoginTypeSelectActivity.class));
		choice.findViewById(R.id.ll_dealer).performClick();
		Activity login = open(TestSupport.started(choice, LoginActivity.class));
		((EditText) login.findViewById(R.id.etPhoneCode)).setText(member.mobile);
		((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		// The login screen finishes after a successful login and starts the main screen.
		TestSupport.waitUntil(login::isFinishing);
		MainActivity main = (MainActivity) open(TestSupport.started(login, MainActivity.class));

		// home tab: the shop (a category) and the cart
		Main.tap(main, 0);
		// "More" appears only once the home data has loaded.
		TestSupport.waitUntil(() -> TestSupport.findText(main.getWindow().getDecorView(), "More") != null);
		TestSupport.tap(main, "More");
		open(TestSupport.started(main, ShopListActivity.class));
		((ToolBarView) main.findViewById(R.id.bodyTool)).getIvTitleRight().performClick();
		open(TestSupport.started(main, CarActivity.class));

		// message tab: the news, and customer service with the complaints
		Main.tap(main, 1);
		ListView messages = main.findViewById(R.id.list);
		tapRow(messages, "News");
		open(TestSupport.started(main, NewsActivity.class));
		tapRow(messages, "Help and feedback");
		open(TestSupport.started(main, HelpAndFeedbackActivity.class));

		// member tab (behind the pay password): registering a member
		Main.tap(main, 2);
		PayPwdDialog payPwd = (PayPwdDialog) ShadowDialog.getLatestDialog();
		TestSupport.typePayPassword(payPwd, "123456");
		TestSupport.waitUntil(() -> !payPwd.isShowing());
		main.findViewById(R.id.iv_add_member).performClick();
		open(TestSupport.started(main, Reg1Activity.class));

		// my tab: each area's entry
		Main.tap(main, 3);
		// Each entry pairs a My tab view id with the screen its click must start.
		Object[][] rows = {{R.id.ll_member_level, MemberDetailActivity.class}, {R.id.rl_order, MyOrderActivity.class},
				{R.id.rl_customer_service, AfterSalesActivity.class}, {R.id.rl_safe_center, SafeCenterActivity.class},
				{R.id.rl_receive_address, AddressListActivity.class}, {R.id.rl_card_pack, CardBagsActviity.class},
				{R.id.rl_wallet, WalletActivity.class}, {R.id.rl_contract, ContractActivity.class},
				{R.id.rl_celebrity, CelebrityActivity.class}, {R.id.rl_user_guide, UserGuideActivity.class},
				{R.id.rl_data_commit, NewsActivity.class}, {R.id.rl_setting, AppSetActivity.class}};
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			// The latest dialog may be an earlier one that was already closed, so the dialog must
			// also be showing to be answered.
			if (ShadowDialog.getLatestDialog() instanceof PayPwdDialog && ShadowDialog.getLatestDialog().isShowing()) {
				PayPwdDialog asked = (PayPwdDialog) ShadowDialog.getLatestDialog();
				TestSupport.typePayPassword(asked, "123456");
				TestSupport.waitUntil(() -> !asked.isShowing());
			}
			@SuppressWarnings("unchecked")
			Intent next = TestSupport.started(main, (Class<? extends Activity>) row[1]);
			open(next);
		}
		main.findViewById(R.id.rl_creat_mall).performClick();
		open(TestSupport.awaitStarted(main, CreatMallActivity.class));
		// Both flags are expected to be set by taps made earlier in the walk.
		assertTrue(AppSettings.getInstance().isClickNew3());
		assertTrue(AppSettings.getInstance().isClickDataCommit());
	}
}
