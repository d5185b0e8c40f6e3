/*
 * Runs a dealer's first log-in end to end under Robolectric, against a fresh in-process backend
 * whose one member is marked incomplete. Control passes from the log-in choice to the log-in
 * screen, then to the agreement, the phone binding and the account details screens. Each finished
 * screen is handed back to the screen below it with back, and that screen then opens the next
 * step. The SMS code reaches the bind screen through a faked inbox cursor. The assertions read the
 * backend's member record directly rather than the screens.
 */
package com.quamevio.dejiaassistant.account;

import android.app.Activity;
import android.net.Uri;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.AddUserInformation;
import com.quamevio.dejiaassistant.activity.BindPhoneNumActivity;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.UserAgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static com.quamevio.dejiaassistant.TestSupport.awaitNext;
import static com.quamevio.dejiaassistant.TestSupport.back;
import static com.quamevio.dejiaassistant.account.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Completing the account on the first log-in: agreement, phone with SMS code, nickname and passwords. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginTest {
	private Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		// The store keeps MD5 hashes, so passwords are set here and compared at the end through
		// LoginArea.md5.
		member = BackendServer.get().store.addMember(LoginArea.md5("secret1"), LoginArea.md5("123456"));
		// A member marked "N" is what sends the log-in into the agreement and binding steps
		// instead of ending it.
		member.isComplete = "N";
		member.mspId = "M01";
	}

	@Test
	public void agreementThenPhoneThenPasswordsCompleteTheAccount() throws Exception {
		Activity select = Robolectric.buildActivity(LoginTypeSelectActivity.class).setup().get();
		click(select, R.id.ll_dealer);
		Activity login = awaitNext(select);
		type(login, R.id.etPhoneCode, member.no);
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btnLogin);

		Activity agreement = awaitNext(login);
		assertTrue(agreement instanceof UserAgreementActivity);
		// The agree click waits until at least four requests have reached the backend, so it does
		// not land ahead of calls the screens have already sent.
		TestSupport.waitUntil(() -> BackendServer.get().received.size() >= 4);
		click(agreement, R.id.agree);
		// Handing the finished agreement back to the log-in screen is what makes the log-in screen
		// open the phone binding step.
		back(login, agreement);

		Activity bind = awaitNext(login);
		assertTrue(bind instanceof BindPhoneNumActivity);
		type(bind, R.id.et_phone, "13912345678");
		click(bind, R.id.btn_getCheckCode);
		String code = code("13912345678", "1");
		// the SMS arrives in the inbox: the screen's observer fills the code in
		RoboCursor sms = new RoboCursor();
		sms.setColumnNames(java.util.Arrays.asList("body"));
		// The message body also carries the digits of the validity period, so the check below
		// shows that only the code itself lands in the field.
		sms.setResults(new Object[][]{{"Your code is " + code + ", valid for 10 minutes"}});
		shadowOf(bind.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), sms);
		// The change notice on the inbox URI wakes the screen's observer, and idleFor(0) runs what
		// it posted before the field is read.
		bind.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		TestSupport.idleFor(0);
		assertEquals(code, ((android.widget.TextView) bind.findViewById(R.id.et_code)).getText().toString());
		click(bind, R.id.btnNext);

		Activity info = awaitNext(bind);
		assertTrue(info instanceof AddUserInformation);
		type(info, R.id.et_user_nickname, "Lan");
		type(info, R.id.et_reset_loginpwd, "newpass1");
		type(info, R.id.et_confirm_loginpwd, "newpass1");
		type(info, R.id.et_set_paypwd, "654321");
		type(info, R.id.et_confirm_paypwd, "654321");
		click(info, R.id.btn_finish);
		// Saving is asynchronous, so the test waits for the details screen to close before it
		// walks the back chain down to the log-in screen.
		TestSupport.waitUntil(info::isFinishing);
		back(bind, info);
		assertTrue(bind.isFinishing());
		back(login, bind);

		// The final toast asks the user to log in again. The member then carries "Y", the bound
		// number, the nickname and hashes of both new passwords.
		assertEquals("设置新密码成功，请重新登录", TestSupport.toast());
		assertEquals("Y", member.isComplete);
		assertEquals("13912345678", member.mobile);
		assertEquals("Lan", member.nickName);
		assertEquals(LoginArea.md5("newpass1"), member.loginPwd);
		assertEquals(LoginArea.md5("654321"), member.payPwd);
	}
}
