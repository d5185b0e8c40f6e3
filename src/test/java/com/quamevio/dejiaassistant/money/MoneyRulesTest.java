/*
 * Runs money rules against a fresh in-process backend holding two members: the logged-in member
 * whose screens are driven, and another member that exists only in the server's store. Each test
 * builds the real activities with Robolectric and waits for server answers by counting logged
 * replies per request code with Money.replied. It then checks toasts, the intents the screens
 * started, and the MoneyArea state on the server. The SMS codes are read from, or put straight
 * into, the server's code map under the key mobile plus "|" plus the key type.
 */
package com.quamevio.dejiaassistant.money;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ContractActivity;
import com.quamevio.dejiaassistant.activity.RechargeMoneyActivity;
import com.quamevio.dejiaassistant.activity.TransferActivity;
import com.quamevio.dejiaassistant.activity.TransferNextActivity;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.activity.WithdrawCashActivity;
import com.quamevio.dejiaassistant.entity.BankEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What money calls check: the SMS code and pay password, the balance, the recipient, the minimum amount. */
@RunWith(RobolectricTestRunner.class)
public class MoneyRulesTest {
	/**
	 * Only member's app is driven; the other member is reached through the server, as a recipient
	 * or as a sender.
	 */
	Store.Member member;
	Store.Member other;

	/**
	 * The server is reset first so that the store, balances and codes start empty. The other
	 * member is added before login, and its two passwords are passed already hashed with
	 * LoginArea.md5.
	 */
	@Before
	public void setUp() {
		TestSupport.freshServer();
		other = BackendServer.get().store.addMember(LoginArea.md5("secret2"), LoginArea.md5("654321"));
		member = TestSupport.loginAs("1");
	}

	/**
	 * Checks two things: a wrong SMS code is refused without using up a password attempt, and the
	 * fifth wrong pay password locks the pay password and offers to get it back.
	 */
	@Test
	public void wrongCodeOrPasswordIsRefusedAndFiveWrongPasswordsLockIt() throws Exception {
		// A contract balance of 800 is the cap the amount field is cut to: typing 900 shows
		// "800.00".
		Money.setContract(member, "800");
		TransferNextActivity next = Robolectric.buildActivity(TransferNextActivity.class,
				new Intent().putExtra("no", other.no).putExtra("name", "Wang Fang")).setup().get();
		// Reply 140 carries the balance, and the cap only works once it has arrived.
		TestSupport.waitUntil(() -> Money.replied(140) > 0);
		((TextView) next.findViewById(R.id.tv_trans_amount)).setText("900");
		assertEquals("800.00", ((TextView) next.findViewById(R.id.tv_trans_amount)).getText().toString());
		next.findViewById(R.id.btn_submit).performClick();
		// Key type "9" is the contract transfer's SMS code. "111111" is a wrong pay password; the
		// working one in the other tests is "123456".
		android.app.Dialog pay = Money.confirmWithCode(member, "9", "111111");
		TestSupport.waitUntil(() -> Money.replied(142) > 0);
		// First wrong password: the toast counts 4 attempts left.
		assertEquals("支付密码错误，还可以输入4次", TestSupport.toast());
		((TextView) pay.findViewById(R.id.et_code)).setText("000000");
		((TextView) pay.findViewById(R.id.et_pay_pwd)).setText("123456");
		// Second try: the right password with a wrong code. It must come back as a code error and
		// not as a password attempt.
		pay.findViewById(R.id.btn_choose_right).performClick();
		TestSupport.waitUntil(() -> Money.replied(142) > 1);
		assertEquals("Wrong verification code", TestSupport.toast());

		((TextView) pay.findViewById(R.id.et_code)).setText(Money.codes().get(member.mobile + "|9"));
		((TextView) pay.findViewById(R.id.et_pay_pwd)).setText("111111");
		// Four more wrong passwords, making five in all. Two replies to 142 are already counted,
		// so try i waits for reply i + 1; for example, i = 2 waits for the 3rd reply and i = 5 for
		// the 6th.
		for (int i = 2; i <= 5; i++) {
			pay.findViewById(R.id.btn_choose_right).performClick();
			// Copied into a final local so the lambda can capture it.
			int replies = i + 1;
			TestSupport.waitUntil(() -> Money.replied(142) == replies);
		}
		// After the fifth wrong password the latest dialog holds the lock message instead of a
		// toast.
		assertTrue(TestSupport.findText(Money.dialog().getWindow().getDecorView(), "支付密码已被锁定，请找回支付密码") != null);
		Money.dialog().findViewById(R.id.btn_choose_right).performClick();
		// Confirming the lock dialog opens mobile verification with key type "7", the path for
		// getting the pay password back.
		Intent retrieve = shadowOf(next).getNextStartedActivity();
		assertEquals(VerifyMobileActivity.class.getName(), retrieve.getComponent().getClassName());
		assertEquals("7", retrieve.getStringExtra("key_type"));
		// None of the refused attempts moved money.
		assertEquals(new BigDecimal("800"), Money.state().contract(member.no));
	}

	/**
	 * Checks that transferring to one's own number is stopped before any request, and that an
	 * unknown number is refused by the server and opens no next screen.
	 */
	@Test
	public void theRecipientMustBeAnotherExistingMember() throws Exception {
		TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class).setup().get();
		((TextView) transfer.findViewById(R.id.et_id)).setText(member.no);
		// The own-number check needs no reply, so the toast is read at once.
		transfer.findViewById(R.id.btn_submit).performClick();
		assertEquals("不能转账给自己", TestSupport.toast());
		((TextView) transfer.findViewById(R.id.et_id)).setText("99999");
		transfer.findViewById(R.id.btn_submit).performClick();
		// An unknown number is looked up on the server with request 29; the toast only appears
		// after that reply.
		TestSupport.waitUntil(() -> Money.replied(29) > 0);
		assertEquals("No such member", TestSupport.toast());
		assertTrue(shadowOf(transfer).peekNextStartedActivity() == null);
	}

	/**
	 * With a zero contract balance neither the transfer row nor the penalty row goes anywhere. On
	 * the cash withdrawal screen, an amount under 100 keeps the button off and an amount over the
	 * balance is cut to it.
	 */
	@Test
	public void emptyBalanceOrLessThan100CannotBeTakenOut() throws Exception {
		// No balance is set, so reply 140 reports zero.
		ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
		TestSupport.waitUntil(() -> Money.replied(140) > 0);
		contract.findViewById(R.id.ll_zhuanrang).performClick();
		assertEquals("可用电子币不足", TestSupport.toast());
		// The penalty row only checks that no screen was started; it shows no toast here.
		contract.findViewById(R.id.ll_weiyue).performClick();
		assertTrue(shadowOf(contract).peekNextStartedActivity() == null);

		// The withdrawal screen gets its balance from the intent, both as a number and as display
		// text, so no server reply is needed.
		WithdrawCashActivity withdraw = Robolectric.buildActivity(WithdrawCashActivity.class,
				new Intent().putExtra("valid_amount", 500d).putExtra("show_valid_amount", "500.00")).setup().get();
		// A card made in the test and handed back as the card list's result, without opening that
		// list.
		BankEntity.BankItem card = new BankEntity.BankItem();
		card.user_bank_id = "B1";
		card.bank_name = "ICBC";
		card.bank_account_no = "6222020200112233445";
		withdraw.findViewById(R.id.tv_bankcard).performClick();
		shadowOf(withdraw).receiveResult(shadowOf(withdraw).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("bankitem", card));
		((TextView) withdraw.findViewById(R.id.et_money)).setText("99");
		assertFalse(withdraw.findViewById(R.id.btn_next).isEnabled());
		((TextView) withdraw.findViewById(R.id.et_money)).setText("900");
		assertEquals("500.00", ((TextView) withdraw.findViewById(R.id.et_money)).getText().toString());
		assertTrue(withdraw.findViewById(R.id.btn_next).isEnabled());
	}

	/**
	 * For user type "2", the top-up row first asks for a confirmation that leads to the recharge
	 * screen. A wallet transfer goes through with the SMS code and an empty pay password.
	 */
	@Test
	public void anOrdinaryUserConfirmsTopUpAndPaysWithTheSmsCodeOnly() throws Exception {
		// The type is set both in the app's settings and on the server's member, so that the
		// screen and the server agree.
		com.quamevio.dejiaassistant.storage.AppSettings.getInstance().setUserType("2");
		member.userType = "2";
		ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
		contract.findViewById(R.id.ll_qianyue).performClick();
		Money.dialog().findViewById(R.id.btn_choose_right).performClick();
		assertEquals(RechargeMoneyActivity.class.getName(), shadowOf(contract).getNextStartedActivity().getComponent().getClassName());

		Money.state().wallet.put(member.no, new BigDecimal("200"));
		Money.codes().put(member.mobile + "|8", "424242");
		// The request is sent straight over HTTP with the logged-in token; the pay password is the
		// hash of an empty string. "0" in ret means success.
		assertEquals("0", Money.call("/aspf/member/wallet_transfer", "token", com.quamevio.dejiaassistant.storage.AppSettings.getInstance().getToken(),
				"amount", 50, "no2", other.no, "pay_pwd", LoginArea.md5(""), "key_value", "424242", "key_type", "8").get("ret").getAsString());
		// The recipient's wallet goes from nothing to 50.00; the server keeps two decimal places.
		assertEquals(new BigDecimal("50.00"), Money.state().wallet(other.no));
	}
}
