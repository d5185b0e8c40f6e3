/*
 * Checks the security centre and the screens it opens, against a fresh backend. Each test logs in
 * a member who then has a stored ID number and a verified archive status, so the rows depend on
 * user type and feature switches. Sensitive changes first open a verification screen. There a code
 * sent to the member's mobile, under a key type chosen by the row, leads to the screen that makes
 * the change. The assertions compare the backend member record and, where the app keeps a copy,
 * the saved user info.
 */
package com.quamevio.dejiaassistant.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ModifyEmailActivity;
import com.quamevio.dejiaassistant.activity.ModifyMobileActivity;
import com.quamevio.dejiaassistant.activity.ModifyPwdActivity;
import com.quamevio.dejiaassistant.activity.NicknameEditActivity;
import com.quamevio.dejiaassistant.activity.OperatorListActivity;
import com.quamevio.dejiaassistant.activity.ResetPwdActivity;
import com.quamevio.dejiaassistant.activity.SafeCenterActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;
import com.quamevio.dejiaassistant.util.CommonUtils;
import com.quamevio.dejiaassistant.view.PwdLinearLayout;
import com.quamevio.dejiaassistant.view.ToolBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.LoginArea;
import backend.Store;

import static com.quamevio.dejiaassistant.TestSupport.awaitNext;
import static com.quamevio.dejiaassistant.TestSupport.back;
import static com.quamevio.dejiaassistant.account.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The security centre and what it opens: passwords by SMS code or with the old one, e-mail, mobile, nickname. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {
	/**
	 * Each test sets this through loginAs, so the assertions read the same record the backend
	 * changes.
	 */
	private Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
	}

	/** Logs in as the user type (ID card verified); dealers' rows show once the feature switches have come, as after a log-in. */
	private Activity safeCenter(String userType) throws Exception {
		member = TestSupport.loginAs(userType);
		// The ID number is the one the pay-password reset asks for later; the archive status "1"
		// marks the ID as verified.
		member.extra.put("card_no", "440101199001011234");
		member.extra.put("archives_card_status", "1");
		CommonUtils.loadModules();
		// Dealer rows depend on the feature switches, so the centre is built only after
		// loadModules has filled the setting it waits on.
		TestSupport.waitUntil(() -> ModelEnginePrefs.getInstance().getSelfSetting013001() != null);
		return Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
	}

	private static void pwd(Activity a, int id, String text) {
		((PwdLinearLayout) a.findViewById(id)).getEdittext().setText(text);
	}

	/** Gets the code sent to the member's mobile on the verification screen and enters it. */
	private Activity verified(Activity verify, String keyType) throws Exception {
		// The key type identifies the row that opened the screen, and it is the type under which
		// the mobile's code is looked up.
		assertEquals(keyType, verify.getIntent().getStringExtra("key_type"));
		click(verify, R.id.tv_get_checkcode);
		type(verify, R.id.et_checkcode, code(member.mobile, keyType));
		click(verify, R.id.btn_submit);
		// The screen returned is the one opened once the code is accepted.
		return awaitNext(verify);
	}

	@Test
	public void overviewShowsMobileEmailAndIdVerification() throws Exception {
		AppSettings.getInstance().getUserInfo().setEmail("lan@example.com");
		Activity safe = safeCenter("1");
		TextView archives = safe.findViewById(R.id.tv_archives);
		// The archive row fills only after a reply, so the test waits for the verified label.
		TestSupport.waitUntil(() -> "已认证".equals(archives.getText().toString()));
		assertTrue(TestSupport.visibleTexts(safe).containsAll(java.util.Arrays.asList(member.mobile, "lan@example.com")));
		assertEquals(View.VISIBLE, safe.findViewById(R.id.rl_pwd_pay).getVisibility());
		// an ordinary user sees only the log-in password, gesture and mobile rows
		AppSettings.getInstance().setUserType("2");
		safe = Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
		assertEquals(View.GONE, safe.findViewById(R.id.rl_pwd_pay).getVisibility());
		assertEquals(View.VISIBLE, safe.findViewById(R.id.rl_mobile_number).getVisibility());
	}

	@Test
	public void resetsTheLogInPasswordWithACodeToTheMobile() throws Exception {
		Activity safe = safeCenter("2");
		click(safe, R.id.rl_pwd_login);
		Activity verify = awaitNext(safe);
		// Log-in password reset verifies the mobile under key type "2".
		Activity reset = verified(verify, "2");
		assertTrue(reset instanceof ResetPwdActivity);
		pwd(reset, R.id.pll_pwd_new, "again123");
		pwd(reset, R.id.pll_pwd_sure, "again123");
		click(reset, R.id.btn_submit);
		TestSupport.waitUntil(reset::isFinishing);
		assertEquals("密码修改成功", TestSupport.toast());
		back(verify, reset);
		// Returning the finished reset screen also closes the verification screen beneath it.
		assertTrue(verify.isFinishing());
		assertEquals(LoginArea.md5("again123"), member.loginPwd);
	}

	@Test
	public void resetsThePayPasswordWithCodeAndIdNumber() throws Exception {
		Activity safe = safeCenter("1");
		// Five failures are set beforehand, so the reset can be seen clearing the counter to 0.
		member.payPwdFailures = 5;
		click(safe, R.id.rl_pwd_pay);
		// Pay-password reset verifies under key type "7" and then asks for the ID number too.
		Activity reset = verified(awaitNext(safe), "7");
		type(reset, R.id.et_idcard, "440101199001011234");
		pwd(reset, R.id.pll_pwd_new, "65432");
		pwd(reset, R.id.pll_pwd_sure, "65432");
		click(reset, R.id.btn_submit);
		// Five digits are refused locally; the pay password must be exactly six.
		assertEquals("请输入6位的支付密码", TestSupport.toast());
		pwd(reset, R.id.pll_pwd_new, "654321");
		pwd(reset, R.id.pll_pwd_sure, "654321");
		click(reset, R.id.btn_submit);
		TestSupport.waitUntil(reset::isFinishing);
		assertEquals(LoginArea.md5("654321"), member.payPwd);
		assertEquals(0, member.payPwdFailures);
	}

	@Test
	public void changesThePasswordsWithTheOldOnes() throws Exception {
		member = TestSupport.loginAs("1");
		// Type 1 changes the log-in password, as the changed loginPwd below confirms.
		Activity modify = Robolectric.buildActivity(ModifyPwdActivity.class, new Intent().putExtra("type", 1)).setup().get();
		pwd(modify, R.id.pll_pwd_old, "secret1");
		pwd(modify, R.id.pll_pwd_new, "secret2");
		pwd(modify, R.id.pll_pwd_sure, "secret2");
		click(modify, R.id.btn_submit);
		TestSupport.waitUntil(modify::isFinishing);
		assertEquals("密码修改成功", TestSupport.toast());
		assertEquals(LoginArea.md5("secret2"), member.loginPwd);
	}

	@Test
	public void passwordChangeMistakesAreRefused() throws Exception {
		member = TestSupport.loginAs("1");
		// Type 2 changes the pay password, so the old value is the member's pay password "123456".
		Activity modify = Robolectric.buildActivity(ModifyPwdActivity.class, new Intent().putExtra("type", 2)).setup().get();
		pwd(modify, R.id.pll_pwd_old, "123456");
		pwd(modify, R.id.pll_pwd_new, "111111");
		pwd(modify, R.id.pll_pwd_sure, "111112");
		click(modify, R.id.btn_submit);
		// The mismatch is caught on the screen, with no wait.
		assertEquals("两次密码不一致", TestSupport.toast());
		pwd(modify, R.id.pll_pwd_old, "999999");
		pwd(modify, R.id.pll_pwd_sure, "111111");
		click(modify, R.id.btn_submit);
		// The wrong old password is only known after the server replies.
		TestSupport.waitUntil(() -> "The old password is wrong".equals(TestSupport.toast()));
		// a ticket that was never issued is refused too
		modify = Robolectric.buildActivity(ModifyPwdActivity.class, new Intent().putExtra("type", 1)
				.putExtra("check_code", "c").putExtra("sessionid", "s")).setup().get();
		pwd(modify, R.id.pll_pwd_old, "secret1");
		pwd(modify, R.id.pll_pwd_new, "secret2");
		pwd(modify, R.id.pll_pwd_sure, "secret2");
		click(modify, R.id.btn_submit);
		TestSupport.waitUntil(() -> "The verification has expired, please get a new code".equals(TestSupport.toast()));
		assertEquals(LoginArea.md5("123456"), member.payPwd);
		// Neither hash moved after the refusals.
		assertEquals(LoginArea.md5("secret1"), member.loginPwd);
	}

	@Test
	public void bindsAnEmailThenChangesIt() throws Exception {
		Activity safe = safeCenter("1");
		// With no e-mail bound yet, the row opens the e-mail screen directly, and its code is
		// issued under type "0".
		click(safe, R.id.rl_mail);
		Activity email = awaitNext(safe);
		assertTrue(email instanceof ModifyEmailActivity);
		type(email, R.id.et_email, "lan@example.com");
		click(email, R.id.tv_get_checkcode);
		type(email, R.id.et_checkcode, code("lan@example.com", "0"));
		click(email, R.id.btn_submit);
		TestSupport.waitUntil(email::isFinishing);
		assertEquals("绑定成功", TestSupport.toast());
		assertEquals("lan@example.com", member.email);
		assertEquals("lan@example.com", AppSettings.getInstance().getUserInfo().getEmail());

		// changing it first verifies the mobile
		click(safe, R.id.rl_mail);
		// Once an e-mail is bound, the same row asks for mobile verification under type "3" first,
		// and the new address's code uses type "3" too.
		Activity verify = awaitNext(safe);
		click(verify, R.id.tv_get_checkcode);
		type(verify, R.id.et_checkcode, code(member.mobile, "3"));
		click(verify, R.id.btn_submit);
		TestSupport.waitUntil(verify::isFinishing);
		back(safe, verify);
		email = awaitNext(safe);
		type(email, R.id.et_email, "lan2@example.com");
		click(email, R.id.tv_get_checkcode);
		type(email, R.id.et_checkcode, code("lan2@example.com", "3"));
		click(email, R.id.btn_submit);
		TestSupport.waitUntil(email::isFinishing);
		assertEquals("lan2@example.com", member.email);
	}

	@Test
	public void changesTheMobileAfterVerifyingTheOldOne() throws Exception {
		Activity safe = safeCenter("2");
		click(safe, R.id.rl_mobile_number);
		// Confirming the dialog is what opens verification of the old mobile under type "4".
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
		Activity mobile = verified(awaitNext(safe), "4");
		assertTrue(mobile instanceof ModifyMobileActivity);
		click(mobile, R.id.tv_dq);
		Activity regions = awaitNext(mobile);
		assertTrue(regions instanceof OperatorListActivity);
		ExpandableListView list = regions.findViewById(R.id.exListView);
		TestSupport.waitUntil(() -> list.getChildCount() == 3);
		// The second region sets the operator to "M03" once the new number is saved.
		list.getChildAt(1).findViewById(R.id.view_dq).performClick();
		back(mobile, regions);

		type(mobile, R.id.et_mobile, member.mobile);
		click(mobile, R.id.tv_get_checkcode);
		// The member's own current number is refused by the server as already bound.
		TestSupport.waitUntil(() -> "This phone number is already bound to an account".equals(TestSupport.toast()));
		type(mobile, R.id.et_mobile, "85291234567");
		click(mobile, R.id.tv_get_checkcode);
		type(mobile, R.id.et_checkcode, code("85291234567", "4"));
		click(mobile, R.id.btn_submit);
		TestSupport.waitUntil(mobile::isFinishing);
		assertEquals("成功绑定新手机号", TestSupport.toast());
		assertEquals("85291234567", member.mobile);
		assertEquals("M03", member.mspId);
		// The new number is stored on the backend and in the saved user info.
		assertEquals("85291234567", AppSettings.getInstance().getUserInfo().getMobile());
	}

	@Test
	public void editsTheNickname() throws Exception {
		member = TestSupport.loginAs("1");
		// The current nickname comes from the saved user info, and the edit field shows it.
		AppSettings.getInstance().getUserInfo().setNickName("Lan");
		Activity edit = Robolectric.buildActivity(NicknameEditActivity.class).setup().get();
		View save = ((ToolBarView) edit.findViewById(R.id.toolbar)).getBtnTitleRight();
		assertTrue(TestSupport.visibleTexts(edit).contains("Lan"));
		type(edit, R.id.et_nickname, " ");
		save.performClick();
		// A single space counts as empty and is refused locally.
		assertEquals("昵称不能不空", TestSupport.toast());
		type(edit, R.id.et_nickname, "Lan");
		save.performClick();
		// A nickname equal to the current one is refused as well.
		assertEquals("两次昵称不能相同", TestSupport.toast());
		type(edit, R.id.et_nickname, "Lanlan");
		save.performClick();
		TestSupport.waitUntil(edit::isFinishing);
		assertEquals("Lanlan", member.nickName);
		// A changed nickname is saved on the backend and in the local user info.
		assertEquals("Lanlan", AppSettings.getInstance().getUserInfo().getNickName());
	}
}
