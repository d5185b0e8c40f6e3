/*
 * Drives the wallet screen against a fresh backend where the logged-in member's wallet starts at
 * 500. The wallet loads two things, the balance (reply 42) and the records (reply 48); the tests
 * wait for both before reading the screen. A transfer goes through one screen in two steps: the
 * member number, then the amount with an SMS code. The result is handed back to the wallet, which
 * reloads. Records are checked per tab, through the fragment behind each tab.
 */
package com.quamevio.dejiaassistant.money;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.TransferActivity;
import com.quamevio.dejiaassistant.activity.WalletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import backend.BackendServer;
import backend.LoginArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: its balance, a transfer to another member in two steps, the records by type. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	Store.Member member;
	Store.Member other;

	/**
	 * Each test starts with a wallet of 500 for the logged-in member and none for the other.
	 */
	@Before
	public void setUp() {
		TestSupport.freshServer();
		other = BackendServer.get().store.addMember(LoginArea.md5("secret2"), LoginArea.md5("654321"));
		other.nickName = "Wang Fang";
		member = TestSupport.loginAs("1");
		Money.state().wallet.put(member.no, new BigDecimal("500"));
	}

	private WalletActivity open() throws Exception {
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		TestSupport.waitUntil(() -> Money.replied(42) > 0 && Money.replied(48) > 0);
		return wallet;
	}

	/**
	 * Assumes the fragment manager lists the pages in tab order, so index tab is that tab's page.
	 */
	private List<String> page(WalletActivity wallet, int tab) {
		Fragment page = wallet.getSupportFragmentManager().getFragments().get(tab);
		return TestSupport.visibleTexts(page.getView());
	}

	@Test
	public void transferWalletMoneyToAMemberByNumber() throws Exception {
		WalletActivity wallet = open();
		assertEquals("￥500.00", ((TextView) wallet.findViewById(R.id.tv_available_balance)).getText().toString());
		// The same intent is used to build the transfer screen and, at 422, to return its result
		// to the wallet.
		wallet.findViewById(R.id.btn_transfer).performClick();
		Intent intent = shadowOf(wallet).getNextStartedActivity();
		TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
		((TextView) transfer.findViewById(R.id.et_id)).setText(other.no);
		transfer.findViewById(R.id.btn_submit).performClick();
		// The second step appears on the same screen after the number is checked, so the test
		// waits for the amount field instead of a new activity.
		TestSupport.waitUntil(() -> transfer.findViewById(R.id.et_transfer_amount) != null);
		assertTrue(TestSupport.visibleTexts(transfer).contains("Wang Fang"));
		assertTrue(TestSupport.visibleTexts(transfer).contains("￥ 500.00"));

		((TextView) transfer.findViewById(R.id.et_transfer_amount)).setText("120");
		((TextView) transfer.findViewById(R.id.et_remark)).setText("Lunch");
		transfer.findViewById(R.id.btn_submit).performClick();
		// Key type "8" is the wallet transfer's SMS code.
		Money.confirmWithCode(member, "8", "123456");
		TestSupport.waitUntil(transfer::isFinishing);
		assertEquals("转账成功", TestSupport.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
		// 500 - 120 = 380 for the sender; the recipient gets 120.00.
		assertEquals(new BigDecimal("380.00"), Money.state().wallet(member.no));
		assertEquals(new BigDecimal("120.00"), Money.state().wallet(other.no));

		// Passing RESULT_OK back makes the wallet reload both its balance and the first tab's
		// records.
		shadowOf(wallet).receiveResult(intent, Activity.RESULT_OK, null);
		TestSupport.waitUntil(() -> "￥380.00".equals(((TextView) wallet.findViewById(R.id.tv_available_balance)).getText().toString()));
		TestSupport.waitUntil(() -> page(wallet, 0).contains("￥ -120.00"));
	}

	@Test
	public void recordsByType() throws Exception {
		Money.codes().put(member.mobile + "|8", "112233");
		Money.call("/aspf/member/wallet_transfer", "token", com.quamevio.dejiaassistant.storage.AppSettings.getInstance().getToken(),
				"amount", 80, "no2", other.no, "pay_pwd", LoginArea.md5("123456"), "key_value", "112233", "key_type", "8");
		WalletActivity wallet = open();
		assertTrue(page(wallet, 0).contains("￥ -80.00"));
		assertTrue(page(wallet, 0).contains("转账"));

		((ViewPager) wallet.findViewById(R.id.view_pager)).setCurrentItem(2);
		TestSupport.waitUntil(() -> Money.replied(48) > 1);
		assertFalse(page(wallet, 2).contains("￥ -80.00"));
		((ViewPager) wallet.findViewById(R.id.view_pager)).setCurrentItem(3);
		// Tab 3 has no reply count to wait on, so the test waits for the record itself.
		TestSupport.waitUntil(() -> page(wallet, 3).contains("￥ -80.00"));
	}
}
