/*
 * Robolectric tests drive the member's e-shop screens against the test backend from
 * TestSupport.freshServer, then check both the texts on screen and the shop records in the
 * server's MainState. setUp must run first: it starts the server, logs in member "1" and gives it
 * the nickname that openMall waits for. openMall reaches a shop screen from the main screen. form,
 * tapText, type and verify then fill the mobile or e-mail form of MallInfoActivity, and verify
 * reads the sent code straight from the server's AccountArea state. The shop status under the
 * member's number is asserted as "2" after linking and "3" after creating or binding.
 */
package com.quamevio.dejiaassistant.mall;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.BindInfoActivity;
import com.quamevio.dejiaassistant.activity.CreatMallActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.MallInfoActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AccountArea;
import backend.BackendServer;
import backend.LoginArea;
import backend.MainState;
import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The member's e-shop: creating it, linking it and binding a log-in account, from the My tab's micro-mall row. */
@RunWith(RobolectricTestRunner.class)
public class EShopTest {
	/**
	 * Kept so that tests can seed and read the server's store around the UI steps.
	 */
	private BackendServer server;
	private Store.Member me;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		me = TestSupport.loginAs("1");
		// openMall waits until this nickname shows on the My tab, so it must be set before any
		// screen opens.
		me.nickName = "Lin";
	}

	/** The My tab's micro-mall row, tapped: the screen of the given kind it opens for the member's shop status */
	private <T extends Activity> T openMall(Class<T> type) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets the main screen finish its start-up work before the tab is switched.
		TestSupport.idleFor(100);
		// Child 3 is the fourth tab view of the tab widget; clicking it switches the host to that
		// tab.
		main.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
		TestSupport.idleFor(100);
		// The nickname appearing shows that the tab has loaded the member's data. The row's target
		// depends on the shop status, so tapping earlier could open the wrong screen.
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(main).contains("Lin"));
		main.findViewById(R.id.rl_creat_mall).performClick();
		// awaitStarted yields the intent main started for the given type. The screen is built from
		// that intent so its extras reach the activity.
		return Robolectric.buildActivity(type, TestSupport.awaitStarted(main, type)).setup().get();
	}

	/** The form of the given tab (0 mobile, 1 e-mail) of the e-shop form */
	static View form(MallInfoActivity screen, int tab) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			// Only fragments with a view count. The condition compares two booleans, so tab 0
			// picks the first fragment whose tv86 is visible and tab 1 the first whose tv86 is
			// not.
			if (f.getView() != null && (f.getView().findViewById(R.id.tv86).getVisibility() == View.VISIBLE) == (tab == 0)) {
				return f.getView();
			}
		}
		// Reached when no fragment with a view matches the asked tab.
		throw new AssertionError("no form " + tab);
	}

	/** Taps the visible text (or the clickable view that holds it) */
	static void tapText(View root, String text) {
		// Only touchable views are searched, and among them only TextViews whose whole text equals
		// the given one and that are shown. The first match is clicked and the rest are ignored.
		for (View v : root.getTouchables()) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
				v.performClick();
				// The short idle lets the click's effects, such as a tab switch, take place before
				// the caller looks for views.
				TestSupport.idleFor(100);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/**
	 * Sets the text directly instead of sending keys. The tests read the commit button's enabled
	 * state right afterwards, so that state follows from the text change alone.
	 */
	static void type(View form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	/** Types the account, asks for a code and types the code the server sent */
	static void verify(View form, String account) throws Exception {
		type(form, R.id.et_username, account);
		// Asking for a code sends a request to the server, which keeps the codes it issued in
		// AccountArea.State.
		form.findViewById(R.id.tv_getCode).performClick();
		AccountArea.State codes = BackendServer.get().store.get(AccountArea.State.class);
		// The code arrives asynchronously, so the wait polls until the state holds one for this
		// account under "6" before it is typed.
		TestSupport.waitUntil(() -> codes.code(account, "6") != null);
		type(form, R.id.et_code, codes.code(account, "6"));
	}

	@Test
	public void createAShopWithItsLogInAccount() throws Exception {
		// Without a shop, the micro-mall row opens the choice between creating and linking a shop.
		CreatMallActivity choice = openMall(CreatMallActivity.class);
		choice.findViewById(R.id.card_creatShop).performClick();
		MallInfoActivity screen = (MallInfoActivity) TestSupport.startNext(choice);
		assertTrue(TestSupport.visibleTexts(screen).contains("创建电商"));
		View form = form(screen, 0);
		verify(form, "13900001111");
		type(form, R.id.et_password, "shop99");
		type(form, R.id.et_affirm_password, "shop99");
		// Commit also needs the code, so verify must run before it.
		form.findViewById(R.id.tv_commit).performClick();
		// The screen finishes on success; only then is the next started screen the info screen.
		TestSupport.waitUntil(screen::isFinishing);

		BindInfoActivity info = (BindInfoActivity) TestSupport.startNext(screen);
		assertTrue(TestSupport.visibleTexts(info).contains("店铺ID：S" + me.no));
		assertTrue(TestSupport.visibleTexts(info).contains("店铺登录账号：13900001111"));
		MainState state = server.store.get(MainState.class);
		// Creating stores the status "3". Index 1 of the member's shop login holds the MD5 of the
		// password rather than the password itself.
		assertEquals("3", state.shops.get(me.no));
		assertEquals(LoginArea.md5("shop99"), state.shopLogins.get(me.no)[1]);
	}

	@Test
	public void linkTheShopByEMailThenBindALogInAccount() throws Exception {
		CreatMallActivity choice = openMall(CreatMallActivity.class);
		choice.findViewById(R.id.card_connectShop).performClick();
		MallInfoActivity screen = (MallInfoActivity) TestSupport.startNext(choice);
		assertTrue(TestSupport.visibleTexts(screen).contains("关联电商"));
		// Switches to the e-mail tab, whose form form(screen, 1) then picks.
		tapText(screen.getWindow().getDecorView(), "邮箱关联");
		View form = form(screen, 1);
		// The e-mail link form has no password field, and the account plus the code are enough to
		// enable commit.
		assertEquals(View.GONE, form.findViewById(R.id.et_password).getVisibility());
		verify(form, "lin@example.com");
		assertTrue(form.findViewById(R.id.tv_commit).isEnabled());
		form.findViewById(R.id.tv_commit).performClick();
		TestSupport.waitUntil(screen::isFinishing);
		BindInfoActivity linked = (BindInfoActivity) TestSupport.startNext(screen);
		assertTrue(TestSupport.visibleTexts(linked).contains("店铺登录账号：lin@example.com"));
		// Linking leaves the status at "2" with no login account, so the next openMall goes
		// straight to BindInfoActivity.
		assertEquals("2", server.store.get(MainState.class).shops.get(me.no));

		BindInfoActivity info = openMall(BindInfoActivity.class);
		assertTrue(TestSupport.visibleTexts(info).contains("店铺ID：S" + me.no));
		assertTrue(TestSupport.visibleTexts(info).contains("您还未绑定登陆账号"));
		info.findViewById(R.id.btn_bind).performClick();
		MallInfoActivity bind = (MallInfoActivity) TestSupport.startNext(info);
		assertTrue(TestSupport.visibleTexts(bind).contains("绑定账号"));
		// Binding uses the mobile form, and only its password field is typed; the confirmation
		// stays empty.
		form = form(bind, 0);
		verify(form, "13900002222");
		type(form, R.id.et_password, "bind88");
		form.findViewById(R.id.tv_commit).performClick();
		TestSupport.waitUntil(bind::isFinishing);
		assertTrue(TestSupport.visibleTexts(TestSupport.startNext(bind)).contains("店铺登录账号：13900002222"));
		assertEquals("3", server.store.get(MainState.class).shops.get(me.no));
		// After binding, the shop login holds the mobile number and the password's MD5, and the
		// status has moved from "2" to "3".
		assertArrayEquals(new String[]{"13900002222", LoginArea.md5("bind88")}, server.store.get(MainState.class).shopLogins.get(me.no));
	}

	@Test
	public void theLinkFormNeedsTheAccountAndTheCodeInAnyOrder() throws Exception {
		// Built straight from an intent whose mallType extra selects the link variant, without
		// going through the main screen.
		MallInfoActivity screen = Robolectric.buildActivity(MallInfoActivity.class,
				new Intent().putExtra("mallType", "connectMall")).setup().get();
		View form = form(screen, 0);
		// A code typed before the account still enables commit, so the check runs on a change of
		// either field.
		type(form, R.id.et_code, "123456");
		type(form, R.id.et_username, "13900005555");
		assertTrue(form.findViewById(R.id.tv_commit).isEnabled());
		// Clearing the account disables commit even though the code changed as well.
		type(form, R.id.et_username, "");
		type(form, R.id.et_code, "654321");
		assertFalse(form.findViewById(R.id.tv_commit).isEnabled());
	}

	@Test
	public void theFormChecksItsFieldsAndShowsWhatTheServerRefuses() throws Exception {
		// Gives another member number a shop login with this account and no password, so the
		// server finds the account taken.
		server.store.get(MainState.class).shopLogins.put("99999", new String[]{"13900003333", null});
		MallInfoActivity screen = Robolectric.buildActivity(MallInfoActivity.class,
				new Intent().putExtra("mallType", "creatMall")).setup().get();
		AppSettings.getInstance().getUserInfo().setEcommerce("7mall");
		View form = form(screen, 0);
		// Asking for a code with an empty account is refused on the device with a toast.
		form.findViewById(R.id.tv_getCode).performClick();
		assertEquals("请输入正确的账号", TestSupport.toast());

		verify(form, "13900004444");
		// A five-character password keeps commit disabled even when both entries match.
		type(form, R.id.et_password, "abc12");
		type(form, R.id.et_affirm_password, "abc12");
		assertFalse(form.findViewById(R.id.tv_commit).isEnabled());
		// Six characters enable commit although the two entries differ; the mismatch is caught
		// only on tap.
		type(form, R.id.et_password, "shop99");
		type(form, R.id.et_affirm_password, "shop98");
		assertTrue(form.findViewById(R.id.tv_commit).isEnabled());
		form.findViewById(R.id.tv_commit).performClick();
		assertEquals("请输入相同的密码", TestSupport.toast());
		// The mismatch is refused before any request is made, so no "/shop/create" call reached
		// the server.
		assertFalse(server.received.stream().anyMatch(r -> r.path.endsWith("/shop/create")));

		type(form, R.id.et_affirm_password, "shop99");
		// A wrong code passes the form's own checks and is refused by the server, whose message
		// shows as a toast.
		type(form, R.id.et_code, "000000");
		form.findViewById(R.id.tv_commit).performClick();
		TestSupport.waitUntil(() -> "Wrong verification code".equals(TestSupport.toast()));
		// A fresh code for the taken account gets the server's refusal. The screen stays open, and
		// no shop status is stored for the member.
		verify(form, "13900003333");
		form.findViewById(R.id.tv_commit).performClick();
		TestSupport.waitUntil(() -> "This account belongs to another shop".equals(TestSupport.toast()));
		assertFalse(screen.isFinishing());
		assertEquals(null, server.store.get(MainState.class).shops.get(me.no));

		// binding a log-in account to a linked shop needs its password, which the form does not ask for
		server.store.get(MainState.class).shops.put(me.no, "2");
		MallInfoActivity bind = Robolectric.buildActivity(MallInfoActivity.class,
				new Intent().putExtra("mallType", "bindMall")).setup().get();
		form = form(bind, 0);
		verify(form, "13900004444");
		form.findViewById(R.id.tv_commit).performClick();
		// The server's refusal is shown, and the status stays at "2".
		TestSupport.waitUntil(() -> "Please enter the password".equals(TestSupport.toast()));
		assertEquals("2", server.store.get(MainState.class).shops.get(me.no));
	}
}
