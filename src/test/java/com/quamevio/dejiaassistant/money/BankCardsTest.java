/*
 * Tests the bank card screens against a fresh backend. The list shows cards masked to their last
 * four digits, and a card is added through the add form and its pickers. A card is deleted by long
 * press and confirmation. The add form both blocks a short number and shows the backend's
 * refusals. Cards are seeded through Money.card and checked in Money.state, and the list is made
 * to reload by handing it the add screen's result.
 */
package com.quamevio.dejiaassistant.money;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.BankAddActivity;
import com.quamevio.dejiaassistant.activity.BankListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank cards: see them, add one, delete one (from the security centre's bank card row). */
@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {
	Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
		// This static field is shared across screens, so it is cleared to keep one test's value
		// from carrying into the next.
		BankAddActivity.savedCardNo = null;
	}

	private BankListActivity openList() throws Exception {
		BankListActivity list = Robolectric.buildActivity(BankListActivity.class, new Intent()).setup().get();
		// The list is used only once Money.replied(51) shows a reply has arrived.
		TestSupport.waitUntil(() -> Money.replied(51) > 0);
		return list;
	}

	@Test
	public void listShowsTheMembersCards() throws Exception {
		Money.card(member, "B1", "6222020200112233445");
		BankListActivity list = openList();
		// The 19-digit number is masked down to its last four digits, 3445.
		assertTrue(TestSupport.visibleTexts(list).contains("**** **** **** 3445"));
		assertTrue(TestSupport.visibleTexts(list).contains("ICBC"));
	}

	@Test
	public void addACardFromTheList() throws Exception {
		BankListActivity list = openList();
		TestSupport.tap(list, "+ Add bank card");
		BankAddActivity add = (BankAddActivity) TestSupport.startNext(list);
		// The form's reply must have arrived before the bank dialog is opened.
		TestSupport.waitUntil(() -> Money.replied(69) > 0);
		((TextView) add.findViewById(R.id.et_people_name)).setText("Han Meimei");
		((TextView) add.findViewById(R.id.et_bank_card_no)).setText("6217000011112222333");
		((TextView) add.findViewById(R.id.et_sub_bank)).setText("Tianhe branch");
		add.findViewById(R.id.tv_bankcard).performClick();
		TestSupport.tap(Money.dialog(), "China Merchants Bank");
		add.findViewById(R.id.tv_address).performClick();
		// The address dialog is confirmed as it opens.
		Money.dialog().findViewById(R.id.btn_sure).performClick();
		// With every field filled, the submit button becomes enabled.
		assertTrue(add.findViewById(R.id.btn_submit).isEnabled());

		add.findViewById(R.id.btn_submit).performClick();
		// Submitting asks for confirmation, and the right-hand button confirms.
		Money.dialog().findViewById(R.id.btn_choose_right).performClick();
		TestSupport.waitUntil(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("China Merchants Bank", Money.state().cards.get(member.no).get(0).get("bank_name").getAsString());

		// Robolectric does not pass a finished screen's result back on its own, so it is handed to
		// the list by hand; the list then loads again and shows the new card's last four digits.
		shadowOf(list).receiveResult(new Intent(list, BankAddActivity.class), Activity.RESULT_OK, null);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(list).contains("**** **** **** 2333"));
	}

	@Test
	public void longPressDeletesACardAfterConfirming() throws Exception {
		Money.card(member, "B1", "6222020200112233445");
		Money.card(member, "B2", "6222020200998877665");
		BankListActivity list = openList();
		ListView listView = list.findViewById(R.id.listview);
		// The listener is called directly; position 2 is the row of the second card, B2, as the
		// check on 7665 shows.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 2, 0);
		Money.dialog().findViewById(R.id.btn_choose_right).performClick();
		TestSupport.waitUntil(() -> !TestSupport.visibleTexts(list).contains("**** **** **** 7665"));
		// Only B2 is removed, and B1 stays in the backend and on the screen.
		assertEquals(1, Money.state().cards.get(member.no).size());
		assertTrue(TestSupport.visibleTexts(list).contains("**** **** **** 3445"));
	}

	@Test
	public void aShortCardNumberIsNotSentAndTheServerChecksTheCard() throws Exception {
		BankAddActivity add = Robolectric.buildActivity(BankAddActivity.class).setup().get();
		((TextView) add.findViewById(R.id.et_people_name)).setText("Han Meimei");
		((TextView) add.findViewById(R.id.et_bank_card_no)).setText("621700001111");
		((TextView) add.findViewById(R.id.et_sub_bank)).setText("Tianhe branch");
		((TextView) add.findViewById(R.id.tv_bankcard)).setText("ICBC");
		// Twelve digits is too short, so the button stays disabled even with the address
		// confirmed.
		add.findViewById(R.id.tv_address).performClick();
		Money.dialog().findViewById(R.id.btn_sure).performClick();
		assertFalse(add.findViewById(R.id.btn_submit).isEnabled());

		// the same card twice, and a bank that is not in the list, are refused by the server
		Money.card(member, "B1", "6217000011112222333");
		((TextView) add.findViewById(R.id.et_bank_card_no)).setText("6217000011112222333");
		// Calling submit() directly gets past the disabled button, so the backend's own checks
		// answer.
		add.submit();
		// A number already stored for this member is refused.
		TestSupport.waitUntil(() -> "This card is already added".equals(TestSupport.toast()));
		((TextView) add.findViewById(R.id.tv_bankcard)).setText("Bank of Nowhere");
		// The typed bank name is not one the backend accepts, so it asks for a bank to be chosen.
		add.submit();
		TestSupport.waitUntil(() -> "Please choose the bank".equals(TestSupport.toast()));
		// Neither refused attempt stored a card; only the seeded B1 remains.
		assertEquals(1, Money.state().cards.get(member.no).size());
	}
}
