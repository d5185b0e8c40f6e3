/*
 * Drives withdrawals to a bank card: e-currency from the contract balance through the penalty
 * screen, and cash from the wallet. In both, the card is chosen in the card list started in
 * picking mode. The test opens that list as its own activity, clicks the card and returns the
 * result by hand, pausing and resuming the withdrawal screen around it. Each withdrawal then needs
 * the SMS code and pay password, and the tests check the screen texts, the remaining balance and
 * the new record on the server.
 */
package com.quamevio.dejiaassistant.money;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.BankListActivity;
import com.quamevio.dejiaassistant.activity.ContractActivity;
import com.quamevio.dejiaassistant.activity.DefaultsActivity;
import com.quamevio.dejiaassistant.activity.DefaultsSucessActivity;
import com.quamevio.dejiaassistant.activity.WalletActivity;
import com.quamevio.dejiaassistant.activity.WithdrawCashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawals to a bank card picked from the card list: e-currency with a penalty, and wallet cash. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
	/**
	 * The logged-in member, who has card B1 with an account number ending in 3445.
	 */
	Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
		Money.card(member, "B1", "6222020200112233445");
	}

	/** Opens the screen the given one started, as a controller (it is paused and resumed around the card list) */
	private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
	}

	/** Opens the e-currency withdrawal from the contract screen's penalty row, once the balance is in. */
	private ActivityController<DefaultsActivity> defaultsScreen() throws Exception {
		ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
		TestSupport.waitUntil(() -> Money.replied(140) > 0);
		contract.findViewById(R.id.ll_weiyue).performClick();
		return next(contract, DefaultsActivity.class);
	}

	/** The card list in picking mode: the user taps the card, which goes back as the result */
	private void pickCard(ActivityController<? extends Activity> screen) throws Exception {
		Intent picker = shadowOf(screen.get()).getNextStartedActivity();
		// The list must have been opened in picking mode; otherwise a tap would not return a card.
		assertTrue(picker.getBooleanExtra("selectCard", false));
		BankListActivity list = Robolectric.buildActivity(BankListActivity.class, picker).setup().get();
		TestSupport.waitUntil(() -> Money.replied(51) > 0);
		ListView listView = list.findViewById(R.id.listview);
		// Position 1 is where the test expects the one card from setUp; the view is null and the
		// id 0.
		listView.performItemClick(null, 1, 0);
		assertTrue(list.isFinishing());
		screen.pause();
		// The list's result code and intent are passed to the waiting screen between pause and
		// resume, as when the user comes back from the list.
		shadowOf(screen.get()).receiveResult(picker, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		screen.resume();
	}

	/**
	 * Withdraws 500 of a 1000 contract balance. The server works out a penalty of 50.00, a tenth
	 * of the amount, and the withdrawal leaves 500.
	 */
	@Test
	public void withdrawEcurrencyWithThePenaltyToACard() throws Exception {
		Money.setContract(member, "1000");
		ActivityController<DefaultsActivity> screen = defaultsScreen();
		DefaultsActivity defaults = screen.get();
		// Reply 140 comes twice, from the contract screen and from this one, and 145 also twice,
		// so both loads on this screen are in.
		TestSupport.waitUntil(() -> Money.replied(140) > 1 && Money.replied(145) > 1);
		((TextView) defaults.findViewById(R.id.et_id)).setText("500");
		// The penalty is asked from the server (reply 147) after the amount is typed.
		TestSupport.waitUntil(() -> Money.replied(147) > 0);
		assertEquals("扣除￥50.00违约金", ((TextView) defaults.findViewById(R.id.tv_deduction)).getText().toString());
		defaults.findViewById(R.id.tv_bank_card).performClick();
		pickCard(screen);
		// The card line is built from the bank name, the card type and the last four digits of the
		// account number.
		assertEquals("ICBC储蓄卡(3445)", ((TextView) defaults.findViewById(R.id.tv_bank_card)).getText().toString());

		defaults.findViewById(R.id.btn_submit).performClick();
		// Submitting first shows a confirmation; then comes the SMS dialog with key type "11".
		TestSupport.tap(Money.dialog(), "Confirm");
		Money.confirmWithCode(member, "11", "123456");
		TestSupport.waitUntil(defaults::isFinishing);
		DefaultsSucessActivity done = (DefaultsSucessActivity) TestSupport.startNext(defaults);
		List<String> texts = TestSupport.visibleTexts(done);
		assertTrue(texts.contains("￥500.00"));
		assertTrue(texts.contains("扣除￥50.00违约金"));
		// 1000 - 500 = 500; the penalty is not taken from what remains.
		assertEquals(new BigDecimal("500.00"), Money.state().contract(member.no));
		assertEquals("50.00", Money.state().contractRows.get(member.no).get(0).get("break_amount").getAsString());
	}

	@Test
	public void anAmountOverASmallBalanceIsCutToItAndCannotBeSent() throws Exception {
		Money.setContract(member, "80");
		ActivityController<DefaultsActivity> screen = defaultsScreen();
		DefaultsActivity defaults = screen.get();
		TestSupport.waitUntil(() -> Money.replied(140) > 1);
		defaults.findViewById(R.id.tv_bank_card).performClick();
		pickCard(screen);
		((TextView) defaults.findViewById(R.id.et_id)).setText("500");
		assertEquals("80.00", ((TextView) defaults.findViewById(R.id.et_id)).getText().toString());
		assertFalse(defaults.findViewById(R.id.btn_submit).isEnabled());
	}

	@Test
	public void withdrawWalletCashToACard() throws Exception {
		// 350.50 is used so that the two decimal places show up both on the screen and in the
		// remainder.
		Money.state().wallet.put(member.no, new BigDecimal("350.50"));
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		TestSupport.waitUntil(() -> Money.replied(42) > 0);
		wallet.findViewById(R.id.btn_withdraw).performClick();
		ActivityController<WithdrawCashActivity> screen = next(wallet, WithdrawCashActivity.class);
		WithdrawCashActivity withdraw = screen.get();
		assertTrue(TestSupport.visibleTexts(withdraw).contains("￥350.50"));
		withdraw.findViewById(R.id.tv_bankcard).performClick();
		pickCard(screen);
		((TextView) withdraw.findViewById(R.id.et_money)).setText("300");
		withdraw.findViewById(R.id.btn_next).performClick();
		// Key type "13" is the cash withdrawal's SMS code.
		Money.confirmWithCode(member, "13", "123456");
		// Success is shown in a dialog, and the screen only closes once that dialog is dismissed.
		TestSupport.waitUntil(() -> TestSupport.findText(Money.dialog().getWindow().getDecorView(), "你的提现申请已提交，请等待5-10天") != null);
		Money.dialog().dismiss();
		TestSupport.waitUntil(withdraw::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
		// 350.50 - 300 = 50.50 is left in the wallet, and a withdrawal record is added first.
		assertEquals(new BigDecimal("50.50"), Money.state().wallet(member.no));
		assertEquals("提现", Money.state().walletRows.get(member.no).get(0).get("change_type_name").getAsString());
	}
}
