/*
 * Drives contract e-currency transfers end to end against a fresh backend: the sender's two
 * screens, and then the recipient's acceptance or refusal of a transfer sent by another member
 * over HTTP. Money does not reach the recipient's balance at once. It sits in the recipient's
 * frozen transfer-in amount until the recipient deals with it, and then it moves to the recipient
 * or goes back to the sender. Results are checked both on screen and in the server's MoneyArea
 * state.
 */
package com.quamevio.dejiaassistant.money;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ContractActivity;
import com.quamevio.dejiaassistant.activity.ContractDetailActivity;
import com.quamevio.dejiaassistant.activity.TransferActivity;
import com.quamevio.dejiaassistant.activity.TransferNextActivity;
import com.quamevio.dejiaassistant.activity.TransfereeDetailsActivity;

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

/** E-currency transfers between members: the sender's side and the recipient's accept or reject. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	/**
	 * member is the logged-in member; other is the counterparty, which only exists in the server's
	 * store.
	 */
	Store.Member member;
	Store.Member other;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		other = BackendServer.get().store.addMember(LoginArea.md5("secret2"), LoginArea.md5("654321"));
		// other needs a mobile number because its SMS code is keyed by mobile. Its nickname is
		// what the recipient line on the sender's screen shows.
		other.mobile = "13900000001";
		other.nickName = "Wang Fang";
		member = TestSupport.loginAs("1");
	}

	/**
	 * Goes from the balance screen to the number entry screen and then to the amount screen. It
	 * sends 200 of an 800 balance and checks that the 200 is held frozen for the recipient.
	 */
	@Test
	public void transferFromTheBalanceScreenToAnotherMember() throws Exception {
		Money.setContract(member, "800");
		ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
		// The transfer row only opens its screen once the balance from reply 140 is in.
		TestSupport.waitUntil(() -> Money.replied(140) > 0);
		contract.findViewById(R.id.ll_zhuanrang).performClick();
		TransferActivity transfer = (TransferActivity) TestSupport.startNext(contract);
		((TextView) transfer.findViewById(R.id.et_id)).setText(other.no);
		transfer.findViewById(R.id.btn_submit).performClick();
		// The next screen is only started after the server has found the number, so the test waits
		// for the intent.
		TestSupport.waitUntil(() -> shadowOf(transfer).peekNextStartedActivity() != null);
		TransferNextActivity next = (TransferNextActivity) TestSupport.startNext(transfer);
		// The amount screen loads the balance itself, which is the second reply to 140.
		TestSupport.waitUntil(() -> Money.replied(140) > 1);
		assertTrue(TestSupport.visibleTexts(next).contains("Wang Fang"));
		assertTrue(TestSupport.visibleTexts(next).contains("￥800.00"));

		((TextView) next.findViewById(R.id.tv_trans_amount)).setText("200");
		((TextView) next.findViewById(R.id.tv_note)).setText("For the shop");
		next.findViewById(R.id.btn_submit).performClick();
		// Key type "9" with the working pay password.
		Money.confirmWithCode(member, "9", "123456");
		TestSupport.waitUntil(next::isFinishing);
		assertEquals("申请成功", TestSupport.toast());
		// Robolectric does not pass a finished activity's result back on its own, so the amount
		// screen's result code is handed to the number screen by hand. That screen then closes as
		// well.
		shadowOf(transfer).receiveResult(new Intent(transfer, TransferNextActivity.class), shadowOf(next).getResultCode(), null);
		assertTrue(transfer.isFinishing());

		// 800 - 200 = 600 is left to the sender. The 200 is frozen for the recipient, and the
		// recipient's usable balance stays zero.
		assertEquals(new BigDecimal("600.00"), Money.state().contract(member.no));
		assertEquals(new BigDecimal("200.00"), Money.state().frozenIn.get(other.no));
		assertEquals(BigDecimal.ZERO, Money.state().contract(other.no));
	}

	/** The other member's app sends a transfer of 200 with the note "Rent" to the logged-in member */
	private String incomingTransfer() throws Exception {
		Money.setContract(other, "500");
		// The code is put straight into the server's map under other's mobile and key type "9", in
		// place of sending it.
		Money.codes().put(other.mobile + "|9", "246810");
		assertEquals("0", Money.call("/aspf/contract/transfer/apply", "token", BackendServer.get().store.login(other),
				"transin_no", member.no, "trans_amount", "200", "comments", "Rent", "pay_type", "1",
				"pay_pwd", LoginArea.md5("654321"), "key_value", "246810", "key_type", "9").get("ret").getAsString());
		return Money.state().transfers.keySet().iterator().next();
	}

	/**
	 * The recipient sees the frozen 200, opens the list of incoming transfers and then the one
	 * transfer. Accepting it moves the 200 into the usable balance.
	 */
	@Test
	public void acceptAnIncomingTransferFromTheTransferInTab() throws Exception {
		incomingTransfer();
		ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
		TestSupport.waitUntil(() -> Money.replied(140) > 0);
		assertEquals("￥200.00", ((TextView) contract.findViewById(R.id.tv_freeze_transin_amount)).getText().toString());
		contract.findViewById(R.id.ll_transferee_details).performClick();
		ContractDetailActivity details = (ContractDetailActivity) TestSupport.startNext(contract);
		// The list fills in after its reply, so the test waits for the "View" entry before tapping
		// it.
		TestSupport.waitUntil(() -> TestSupport.findText(details.getWindow().getDecorView(), "View") != null);
		TestSupport.tap(details, "View");
		TransfereeDetailsActivity incoming = (TransfereeDetailsActivity) TestSupport.startNext(details);
		// Reply 143 brings the transfer's details: the sender's ID and the note.
		TestSupport.waitUntil(() -> Money.replied(143) > 0);
		assertTrue(TestSupport.visibleTexts(incoming).contains("ID：" + other.no));
		assertTrue(TestSupport.visibleTexts(incoming).contains("Rent"));

		incoming.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitUntil(incoming::isFinishing);
		assertEquals("操作完成！", TestSupport.toast());
		assertEquals(new BigDecimal("200.00"), Money.state().contract(member.no));
		// BigDecimal.equals also compares scale, so the frozen amount is expected as "0.00" rather
		// than plain zero.
		assertEquals(BigDecimal.ZERO.setScale(2), Money.state().frozenIn.get(member.no));
	}

	/**
	 * Unticking the agreement disables both buttons and ticking it again enables them. Refusing
	 * returns the 500 to the sender, marks the sender's row and message, and a second decision on
	 * the same transfer is refused.
	 */
	@Test
	public void rejectingGivesTheMoneyBackAndBothButtonsNeedTheAgreement() throws Exception {
		String transNo = incomingTransfer();
		TransfereeDetailsActivity incoming = Robolectric.buildActivity(TransfereeDetailsActivity.class,
				new Intent().putExtra("trans_no", transNo)).setup().get();
		TestSupport.waitUntil(() -> Money.replied(143) > 0);
		// The agreement starts ticked. One click unticks it and the second click at 328 ticks it
		// again.
		incoming.findViewById(R.id.iv_check).performClick();
		assertFalse(incoming.findViewById(R.id.btn_cancle).isEnabled());
		assertFalse(incoming.findViewById(R.id.btn_submit).isEnabled());
		incoming.findViewById(R.id.iv_check).performClick();

		// btn_cancle is the refuse button.
		incoming.findViewById(R.id.btn_cancle).performClick();
		TestSupport.waitUntil(incoming::isFinishing);
		assertEquals(new BigDecimal("500.00"), Money.state().contract(other.no));
		assertEquals(BigDecimal.ZERO, Money.state().contract(member.no));
		assertEquals("已拒绝", Money.state().contractRows.get(other.no).get(0).get("contract_status_val").getAsString());
		// The sender is notified with contract status "7".
		assertEquals("7", Money.state().messages.get(other.no).get(0).get("contract_status").getAsString());
		// a transfer that is dealt with can't be dealt with again
		assertEquals("1", Money.call("/aspf/contract/transfer/assignee_deal", "token",
				com.quamevio.dejiaassistant.storage.AppSettings.getInstance().getToken(), "trans_no", transNo, "accept", "Y").get("ret").getAsString());
	}
}
