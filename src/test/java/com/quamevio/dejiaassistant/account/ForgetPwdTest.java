/*
 * Runs the forgotten-password flow under Robolectric against a fresh backend holding one member
 * who has a bound mobile and a stored ID number. The log-in screen opens the forget screen. There
 * an SMS code for the bound number earns a ticket, and the new-password screen spends that ticket
 * together with the ID number. The second test walks the error paths in order: an unbound number,
 * a wrong code, a short password, a mismatch and a wrong ID number. It then shows that one ticket
 * allows exactly one successful reset. Every outcome is checked on the backend's stored hash.
 */
package com.quamevio.dejiaassistant.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ForgetPwdActivity;
import com.quamevio.dejiaassistant.activity.LoginActivity;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.NewPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static com.quamevio.dejiaassistant.TestSupport.awaitNext;
import static com.quamevio.dejiaassistant.account.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A forgotten log-in password: SMS code to the bound phone, then the new password (and the ID number for dealers). */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {
	private Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		member = BackendServer.get().store.addMember(LoginArea.md5("secret1"), LoginArea.md5("123456"));
		// Codes can only be sent to this bound number, and card_no is the ID number that the
		// new-password step compares.
		member.mobile = "13800001111";
		member.extra.put("card_no", "440101199001011234");
	}

	@Test
	public void codeToTheBoundPhoneLetsTheDealerSetANewPassword() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_Forget_Pwd);
		Activity forget = awaitNext(login);
		assertTrue(forget instanceof ForgetPwdActivity);
		type(forget, R.id.etPhoneCode, "13800001111");
		click(forget, R.id.btn_getCheckCode);
		// The forget screen's code requests use the type string "5", so the code is looked up
		// under that type.
		type(forget, R.id.etCheckCode, code("13800001111", "5"));
		click(forget, R.id.btnNext);

		Activity newPwd = awaitNext(forget);
		assertTrue(newPwd instanceof NewPwdActivity);
		type(newPwd, R.id.identity_card, "440101199001011234");
		type(newPwd, R.id.et_newPassword, "brandnew1");
		type(newPwd, R.id.et_okPassword, "brandnew1");
		click(newPwd, R.id.btnFinish);
		// A successful reset ends at the log-in type choice, and the stored hash is now the new
		// password's.
		assertTrue(awaitNext(newPwd) instanceof LoginTypeSelectActivity);
		assertEquals(LoginArea.md5("brandnew1"), member.loginPwd);
	}

	@Test
	public void mistakesAreShownAndChangeNothing() throws Exception {
		// The screen is opened directly with a login_type extra instead of from the log-in screen.
		Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
				new Intent().putExtra("login_type", "1")).setup().get();
		type(forget, R.id.etPhoneCode, "13999999999");
		click(forget, R.id.btn_getCheckCode);
		// The refusal of an unbound number comes back from the server, so the toast is awaited
		// rather than read at once.
		TestSupport.waitUntil(() -> TestSupport.toast() != null);
		assertEquals("This phone number is not bound to any account", TestSupport.toast());

		type(forget, R.id.etPhoneCode, "13800001111");
		click(forget, R.id.btn_getCheckCode);
		String code = code("13800001111", "5");
		// The wrong code can never match by chance: the test enters "000000", or "111111" when the
		// real code happens to be "000000".
		type(forget, R.id.etCheckCode, code.equals("000000") ? "111111" : "000000");
		click(forget, R.id.btnNext);
		TestSupport.waitUntil(() -> "验证码错误,请重新输入!".equals(TestSupport.toast()));

		// a ticket from a right code, then a short password, a wrong ID number
		type(forget, R.id.etCheckCode, code);
		click(forget, R.id.btnNext);
		Activity newPwd = awaitNext(forget);
		TextView tip = newPwd.findViewById(R.id.tvtest);
		type(newPwd, R.id.et_newPassword, "abc12");
		type(newPwd, R.id.et_okPassword, "abc12");
		click(newPwd, R.id.btnFinish);
		// "abc12" has five characters and is refused on the screen itself, with no wait; "abc123"
		// at six passes the length rule.
		assertEquals("密码不能小于6位！", tip.getText().toString());
		type(newPwd, R.id.et_newPassword, "abc123");
		type(newPwd, R.id.et_okPassword, "abc124");
		click(newPwd, R.id.btnFinish);
		// The mismatch between the two fields is also caught locally, before any request is sent.
		assertEquals("两次输入的密码不一致!", tip.getText().toString());
		type(newPwd, R.id.et_okPassword, "abc123");
		type(newPwd, R.id.identity_card, "440101199001019999");
		click(newPwd, R.id.btnFinish);
		// The ID number is checked by the server, so the test waits for the tip to fill; the
		// stored hash is still the old password's.
		TestSupport.waitUntil(() -> tip.getText().length() > 0);
		assertEquals("The ID number does not match this account", tip.getText().toString());
		assertEquals(LoginArea.md5("secret1"), member.loginPwd);
		// the ticket outlives the refused try
		type(newPwd, R.id.identity_card, "440101199001011234");
		// With the matching ID number and the same ticket, the reset goes through and the screen
		// starts to close.
		click(newPwd, R.id.btnFinish);
		TestSupport.waitUntil(newPwd::isFinishing);
		assertEquals(LoginArea.md5("abc123"), member.loginPwd);
		// and is used up by the reset
		type(newPwd, R.id.et_newPassword, "abc999");
		type(newPwd, R.id.et_okPassword, "abc999");
		// A second submit with fresh, matching passwords is refused, and the hash stays at
		// "abc123".
		click(newPwd, R.id.btnFinish);
		TestSupport.waitUntil(() -> tip.getText().length() > 0);
		assertEquals("The verification has expired, please get a new code", tip.getText().toString());
		assertEquals(LoginArea.md5("abc123"), member.loginPwd);
	}
}
