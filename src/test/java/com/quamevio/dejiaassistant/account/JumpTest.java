/*
 * Checks requests from another app that arrive at JumpActivity with a type and a uid extra, each
 * run against a fresh backend with a second account. A password-change request for a different
 * account first logs out the current user, then runs the log-in choice. Once the log-in comes
 * back, it opens mobile verification for the new user. A forgotten-password request goes straight
 * to the forget flow and returns RESULT_OK after the reset. Activation asks first when a user is
 * logged in, and it opens the log-in choice when no one is. A declined or result-less step ends
 * the request with nothing returned.
 */
package com.quamevio.dejiaassistant.account;

import android.app.Activity;
import android.content.Intent;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ForgetPwdActivity;
import com.quamevio.dejiaassistant.activity.JumpActivity;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static com.quamevio.dejiaassistant.TestSupport.awaitNext;
import static com.quamevio.dejiaassistant.TestSupport.back;
import static com.quamevio.dejiaassistant.account.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requests from another app (JumpActivity): change the password, forgotten password, activation. */
@RunWith(RobolectricTestRunner.class)
public class JumpTest {
	private Store.Member other;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		// This account is separate from the one logged in through loginAs, so the requests can
		// target another user.
		other = BackendServer.get().store.addMember(LoginArea.md5("other12"), LoginArea.md5("123456"));
		other.mobile = "13700002222";
		other.extra.put("card_no", "440101198001011111");
	}

	private static Activity jump(String type, String uid) {
		// The request type and uid travel as intent extras, just as another app would send them.
		return Robolectric.buildActivity(JumpActivity.class, new Intent().putExtra("type", type).putExtra("uid", uid)).setup().get();
	}

	@Test
	public void changePasswordForAnotherAccountLogsOutLogsInAndVerifiesTheMobile() throws Exception {
		TestSupport.loginAs("1");
		Activity jump = jump("change_pwd", other.no);
		TestSupport.confirm();
		// Accepting the confirmation logs out the current user before the log-in choice opens.
		assertFalse(AppSettings.getInstance().isLoginState());

		Activity select = awaitNext(jump);
		assertTrue(select instanceof LoginTypeSelectActivity);
		click(select, R.id.ll_dealer);
		Activity login = awaitNext(select);
		type(login, R.id.etPhoneCode, other.no);
		type(login, R.id.etPassword, "other12");
		click(login, R.id.btnLogin);
		TestSupport.waitUntil(login::isFinishing);
		back(select, login);
		assertTrue(select.isFinishing());
		// The finished log-in is passed back down through the choice screen, which closes, to the
		// jump screen.
		back(jump, select);

		Activity verify = awaitNext(jump);
		assertTrue(verify instanceof VerifyMobileActivity);
		// Key type "2" is the type the security centre's log-in password reset uses for its code.
		assertEquals("2", verify.getIntent().getStringExtra("key_type"));
		assertEquals(other.no, AppSettings.getInstance().getUserInfo().getUserNo());
	}

	@Test
	public void forgottenPasswordReturnsOkToTheOtherAppAndDeclinedOrFailedStepsReturnNothing() throws Exception {
		// A forgotten password needs no uid, so null is passed.
		Activity jump = jump("forget_pwd", null);
		Activity forget = awaitNext(jump);
		assertTrue(forget instanceof ForgetPwdActivity);
		type(forget, R.id.etPhoneCode, other.mobile);
		click(forget, R.id.btn_getCheckCode);
		type(forget, R.id.etCheckCode, code(other.mobile, "5"));
		click(forget, R.id.btnNext);
		Activity newPwd = awaitNext(forget);
		type(newPwd, R.id.identity_card, "440101198001011111");
		type(newPwd, R.id.et_newPassword, "fresh123");
		type(newPwd, R.id.et_okPassword, "fresh123");
		click(newPwd, R.id.btnFinish);
		TestSupport.waitUntil(newPwd::isFinishing);
		back(forget, newPwd);
		back(jump, forget);
		// The result travels back through both screens, so the other app receives RESULT_OK and
		// the hash is updated.
		assertEquals(Activity.RESULT_OK, shadowOf(jump).getResultCode());
		assertEquals(LoginArea.md5("fresh123"), other.loginPwd);

		// logged in, activation asks first; declining ends with no result
		TestSupport.loginAs("1");
		jump = jump("activation", other.no);
		// The left button declines, which closes the request and leaves the current log-in
		// untouched.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_left).performClick();
		assertTrue(jump.isFinishing());
		assertTrue(AppSettings.getInstance().isLoginState());
		// not logged in: the log-in choice opens; a log-in that ends without a result ends the request
		AppSettings.getInstance().setLoginState(false);
		jump = jump("activation", other.no);
		Activity select = awaitNext(jump);
		back(jump, select);
		assertTrue(jump.isFinishing());
		// The log-in choice closed without a result, so the other app gets RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(jump).getResultCode());
	}
}
