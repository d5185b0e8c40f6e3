/*
 * Robolectric test of the shared pay-password keypad as the security centre raises it before a
 * mobile-number change. payPasswordDialog opens the screen and walks its first dialog to the
 * keypad; type taps digit keys by their resource names and confirm waits for the server's reply.
 * The test checks incomplete, wrong and correct entries, then the next activity and the member's
 * failure count.
 */
package com.quamevio.dejiaassistant.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.SafeCenterActivity;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared pay-password dialog, as the security centre opens it before changing the mobile number. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * Its payPwdFailures shows whether a correct password resets the count.
	 */
	private Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
	}

	/**
	 * Returns the keypad and passes the hosting screen back through host[0], since the test needs
	 * both.
	 */
	private Dialog payPasswordDialog(Activity[] host) {
		SafeCenterActivity safe = Robolectric.buildActivity(SafeCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SafeCenterActivity.class)).setup().get();
		host[0] = safe;
		// The mobile-number row opens a first dialog whose submit button opens the keypad.
		safe.findViewById(R.id.rl_mobile_number).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog keypad, String digits) {
		for (char c : digits.toCharArray()) {
			// Each digit maps to a view id named "tv_" plus the digit; getIdentifier returns 0 for
			// a missing name, and the lookup then fails.
			keypad.findViewById(keypad.getContext().getResources().getIdentifier("tv_" + c, "id",
					keypad.getContext().getPackageName())).performClick();
		}
	}

	/** Presses confirm and waits for the server's answer (the wait spinner closes) */
	private static void confirm(Dialog keypad) throws Exception {
		keypad.findViewById(R.id.btn_choose_right).performClick();
		// The latest dialog after the tap is the wait spinner, not the keypad.
		Dialog waiting = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !waiting.isShowing());
	}

	@Test
	public void enterThePayPasswordOnTheKeypad() throws Exception {
		Activity[] host = new Activity[1];
		Dialog keypad = payPasswordDialog(host);
		type(keypad, "12");
		keypad.findViewById(R.id.btn_choose_right).performClick();
		// Two digits are too few, so the keypad refuses without calling the server.
		assertEquals("请输入完整", TestSupport.toast());

		// Adds to the two digits already entered: 12 followed by 9999 fills six places with a
		// wrong password.
		type(keypad, "9999");
		confirm(keypad);
		// The server counts the failure, and the keypad stays open for another try.
		assertEquals("支付密码错误，还可以输入4次", TestSupport.toast());
		assertTrue(keypad.isShowing());

		type(keypad, "123456");
		confirm(keypad);
		assertTrue(!keypad.isShowing());
		Intent next = shadowOf(host[0]).getNextStartedActivity();
		assertEquals(VerifyMobileActivity.class.getName(), next.getComponent().getClassName());
		// The keypad closes and the number-change screen opens with key_type "4".
		assertEquals("4", next.getStringExtra("key_type"));
		// A correct password brings the member's failure count back to 0.
		assertEquals(0, member.payPwdFailures);
	}
}
