/*
 * Checks account registration under Robolectric against a fresh backend. A picture code unlocks
 * the SMS code request, and the SMS code and a password then create a member. The region picked in
 * the operator list decides the member's operator. The picture text comes from the backend's
 * captcha map, keyed by the id the register screen holds. The agreement screen is checked in two
 * modes: read-only from the register hint, and with an agree button when an agreement type is
 * passed.
 */
package com.quamevio.dejiaassistant.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.LoginCommonUserActivity;
import com.quamevio.dejiaassistant.activity.RegisterActivity;
import com.quamevio.dejiaassistant.entity.PictureCodeEntity;
import com.quamevio.dejiaassistant.activity.UserAgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLDecoder;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static com.quamevio.dejiaassistant.TestSupport.awaitNext;
import static com.quamevio.dejiaassistant.TestSupport.back;
import static com.quamevio.dejiaassistant.account.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a common account (picture code, SMS code, password) and reading the agreements. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
	}

	/** The text of the picture the screen shows (once its reply has reached the screen) */
	private static String captcha(Activity register) throws Exception {
		// The picture the screen holds is private, so it is read by reflection.
		Field shown = RegisterActivity.class.getDeclaredField("pictureCode");
		shown.setAccessible(true);
		// The loop waits both for the screen to hold a picture and for the backend to know its id,
		// so the text returned matches the picture on the screen.
		TestSupport.waitUntil(() -> shown.get(register) != null
				&& state().captchas.containsKey(((PictureCodeEntity.PictureCode) shown.get(register)).code_pic_id));
		return state().captchas.get(((PictureCodeEntity.PictureCode) shown.get(register)).code_pic_id);
	}

	@Test
	public void registersACommonAccountWithPictureAndSmsCodes() throws Exception {
		Activity login = Robolectric.buildActivity(LoginCommonUserActivity.class).setup().get();
		click(login, R.id.btnRegister);
		Activity register = awaitNext(login);
		assertTrue(register instanceof RegisterActivity);
		click(register, R.id.tv_dq);
		Activity regions = awaitNext(register);
		ExpandableListView list = regions.findViewById(R.id.exListView);
		// The region list fills after a reply; it has three rows, and the second is chosen.
		TestSupport.waitUntil(() -> list.getChildCount() == 3);
		list.getChildAt(1).findViewById(R.id.view_dq).performClick();
		back(register, regions);

		type(register, R.id.etPhoneCode, "85261234567");
		type(register, R.id.et_pic_code, captcha(register));
		click(register, R.id.btn_getCheckCode);
		// Registration codes are issued under the type string "14".
		type(register, R.id.et_code, code("85261234567", "14"));
		type(register, R.id.et_password, "mypass1");
		type(register, R.id.et_new_password, "mypass1");
		click(register, R.id.btnRegister);
		TestSupport.waitUntil(register::isFinishing);
		assertEquals("Registered: log in with 85261234567", TestSupport.toast());
		Store.Member m = BackendServer.get().store.find("85261234567");
		assertEquals("2", m.userType);
		assertEquals("M03", m.mspId);
		// The second region gave operator "M03", and the account is stored as user type "2" with
		// the hashed password.
		assertEquals(LoginArea.md5("mypass1"), m.loginPwd);
	}

	@Test
	public void wrongPictureCodeOrShortPasswordRegistersNothing() throws Exception {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String first = captcha(register);
		type(register, R.id.etPhoneCode, "85261234567");
		// The guess always differs from the real text: "1000", or "1001" when the picture reads
		// "1000".
		type(register, R.id.et_pic_code, first.equals("1000") ? "1001" : "1000");
		click(register, R.id.btn_getCheckCode);
		TestSupport.waitUntil(() -> "Wrong picture code".equals(TestSupport.toast()));
		// the used-up picture is replaced by a new one
		type(register, R.id.et_pic_code, captcha(register));
		click(register, R.id.btn_getCheckCode);
		type(register, R.id.et_code, code("85261234567", "14"));
		type(register, R.id.et_password, "abc12");
		type(register, R.id.et_new_password, "abc12");
		click(register, R.id.btnRegister);
		// Five characters are refused on the screen before any request is sent, so no member
		// exists for the number.
		assertEquals("密码不能小于6位！", TestSupport.toast());
		assertEquals(null, BackendServer.get().store.find("85261234567"));
	}

	@Test
	public void agreementsAreShownAndAcceptedOrOnlyRead() throws Exception {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, R.id.tv_register_hint);
		Activity agreement = awaitNext(register);
		WebView page = agreement.findViewById(R.id.webView);
		TestSupport.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The loaded URL is percent-encoded and has to be decoded as UTF-8 before the agreement
		// title can be found in it.
		assertTrue(URLDecoder.decode(shadowOf(page).getLastLoadedUrl(), "UTF-8").contains("Registration agreement"));
		// Opened from the register hint, the agreement is read-only: the agree bar is hidden.
		assertEquals(View.GONE, agreement.findViewById(R.id.linearLayout1).getVisibility());

		agreement = Robolectric.buildActivity(UserAgreementActivity.class, new Intent().putExtra("agreement_type", "2")).setup().get();
		assertTrue(TestSupport.visibleTexts(agreement).contains("充值细则"));
		click(agreement, R.id.agree);
		// Agreeing sets RESULT_OK for the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
		agreement = Robolectric.buildActivity(UserAgreementActivity.class, new Intent().putExtra("agreement_type", "9")).setup().get();
		// An agreement type the backend does not know ends in a toast.
		TestSupport.waitUntil(() -> "No such agreement".equals(TestSupport.toast()));
	}
}
