/*
 * Logs in through the real screens against a fresh in-process server. setUp adds one member with
 * known password hashes and profile fields. chooseLogin goes from the logged-out main screen
 * through the My tab to the log-in choice and taps dealer or ordinary user; logIn then fills in
 * the account and password and presses the button. Each test then checks AppSettings, the server's
 * session map, the MainActivity intent that follows and the number of visible tabs.
 */
package com.quamevio.dejiaassistant.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.LoginActivity;
import com.quamevio.dejiaassistant.activity.LoginCommonUserActivity;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logging in from the main screen's log-in choice, as a dealer and as an ordinary user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private BackendServer server;
	private Store.Member member;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		// The server keeps only md5 hashes; the tests type the plain "secret1" as the log-in
		// password.
		member = server.store.addMember(LoginArea.md5("secret1"), LoginArea.md5("123456"));
		member.nickName = "Lin";
		member.mobile = "13800001234";
		member.email = "lin@example.org";
	}

	/** Main screen, logged out: tap the My tab, then the given choice on the log-in choice screen. */
	private Activity chooseLogin(int choice) {
		MainActivity main = Main.open();
		// While logged out, tapping the My tab starts the log-in choice instead of switching tabs.
		Main.tap(main, 3);
		Intent select = TestSupport.started(main, LoginTypeSelectActivity.class);
		Activity choose = Robolectric.buildActivity(LoginTypeSelectActivity.class, select).setup().get();
		choose.findViewById(choice).performClick();
		return TestSupport.startNext(choose);
	}

	private static void logIn(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.etPhoneCode)).setText(account);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void aDealerLogsInAndIsBackOnTheMainScreen() throws Exception {
		Activity login = chooseLogin(R.id.ll_dealer);
		assertTrue(login instanceof LoginActivity);
		// A dealer logs in with the mobile number, while the ordinary user below uses the member
		// number.
		logIn(login, member.mobile, "secret1");
		TestSupport.waitUntil(login::isFinishing);

		AppSettings settings = AppSettings.getInstance();
		assertTrue(settings.isLoginState());
		assertEquals("1", settings.getUserType());
		assertEquals(member.no, settings.getUserInfo().getUserNo());
		// The token saved in settings must map to this member in the server's sessions.
		assertEquals(member.no, server.store.sessions.get(settings.getToken()));
		Intent next = TestSupport.started(login, MainActivity.class);
		assertEquals("needLogInIM", next.getStringExtra("needLogInIM"));
		// the profile summary the log-in asks for lands in the app's user info
		TestSupport.waitUntil(() -> "lin@example.org".equals(settings.getUserInfo().getEmail()));

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Dealers see four tabs; an ordinary user sees three, because the member tab is hidden.
		assertEquals(4, Main.visibleTabs(main));
	}

	@Test
	public void anOrdinaryUserLogsInWithoutTheMemberTab() throws Exception {
		Activity login = chooseLogin(R.id.ll_common);
		assertTrue(login instanceof LoginCommonUserActivity);
		logIn(login, member.no, "secret1");
		TestSupport.waitUntil(login::isFinishing);

		assertEquals("2", AppSettings.getInstance().getUserType());
		assertEquals(member.no, server.store.sessions.get(AppSettings.getInstance().getToken()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.started(login, MainActivity.class)).setup().get();
		assertEquals(3, Main.visibleTabs(main));
	}

	@Test
	public void aWrongPasswordAShortAccountAndAShortPasswordKeepTheUserOut() throws Exception {
		Activity login = chooseLogin(R.id.ll_dealer);
		// A wrong password gets the server's message as a toast, and the screen stays open and
		// logged out.
		logIn(login, member.no, "secret2");
		TestSupport.waitUntil(() -> "Wrong account or password".equals(TestSupport.toast()));
		assertFalse(login.isFinishing());
		assertFalse(AppSettings.getInstance().isLoginState());

		int requests = server.received.size();
		// An account of two characters is refused on the phone itself: the request count stays the
		// same.
		logIn(login, "ab", "secret1");
		assertEquals("手机或者账号格式不正确！", TestSupport.toast());
		assertEquals(requests, server.received.size());

		((EditText) login.findViewById(R.id.etPassword)).setText("short");
		assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
	}
}
