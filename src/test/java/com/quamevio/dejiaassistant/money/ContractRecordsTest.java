/*
 * Tests the e-currency record and message screens after building a history through the backend's
 * own endpoints: a recharge of 1000 that is then paid, followed by a transfer of 100 to a second
 * member. The records screen is checked tab by tab, by reading each fragment's view. The message
 * screen is checked first with no history, then with it.
 */
package com.quamevio.dejiaassistant.money;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ContractActivity;
import com.quamevio.dejiaassistant.activity.ContractDetailActivity;
import com.quamevio.dejiaassistant.activity.ContractMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;
import backend.LoginArea;
import backend.MoneyArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E-currency records by type and the e-currency messages. */
@RunWith(RobolectricTestRunner.class)
public class ContractRecordsTest {
	Store.Member member;
	Store.Member other;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
		// The receiving member exists before the transfer, so its number can be the target and
		// appear in the record.
		other = BackendServer.get().store.addMember(LoginArea.md5("secret2"), LoginArea.md5("654321"));
		member = TestSupport.loginAs("1");
	}

	/** A paid recharge of 1000, then 100 transferred to the other member */
	private void history() throws Exception {
		// The token the app saved at login authenticates the direct backend calls.
		String token = com.quamevio.dejiaassistant.storage.AppSettings.getInstance().getToken();
		String orderNo = Money.call("/aspf/contract/submit", "token", token, "amount", "1000")
				.getAsJsonArray("items").get(0).getAsJsonObject().get("order_no").getAsString();
		// The recharge adds to the balance only once it is paid, and the transfer below draws on
		// that balance.
		MoneyArea.paid(BackendServer.get(), orderNo);
		// The verification code for key type 9 is placed in the backend beforehand, and the
		// transfer sends the same code and type.
		Money.codes().put(member.mobile + "|9", "135790");
		Money.call("/aspf/contract/transfer/apply", "token", token, "transin_no", other.no, "trans_amount", "100",
				"comments", "Gift", "pay_pwd", LoginArea.md5("123456"), "key_value", "135790", "key_type", "9");
	}

	private List<String> page(ContractDetailActivity details, int tab) {
		// The tab index is used directly as the fragment's index in the fragment manager.
		Fragment page = details.getSupportFragmentManager().getFragments().get(tab);
		return TestSupport.visibleTexts(page.getView());
	}

	@Test
	public void recordsByTypeFromTheDetailsButton() throws Exception {
		history();
		ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
		TestSupport.waitUntil(() -> Money.replied(140) > 0);
		contract.toolBarView.getBtnTitleRight().performClick();
		ContractDetailActivity details = (ContractDetailActivity) TestSupport.startNext(contract);
		// Tab 0 lists both the debit and the credit, and names the transfer with the other
		// member's number.
		TestSupport.waitUntil(() -> page(details, 0).contains("-100.00"));
		assertTrue(page(details, 0).contains("+1000.00"));
		assertTrue(page(details, 0).contains("转让-" + other.no));

		((ViewPager) details.findViewById(R.id.view_pager)).setCurrentItem(1);
		// Tab 1 shows only the recharge; the transfer's -100.00 is absent.
		TestSupport.waitUntil(() -> page(details, 1).contains("+1000.00"));
		assertTrue(page(details, 1).contains("充值"));
		assertFalse(page(details, 1).contains("-100.00"));
	}

	@Test
	public void messagesListNewestFirstAndSayWhenThereAreNone() throws Exception {
		ContractMessageActivity empty = Robolectric.buildActivity(ContractMessageActivity.class).setup().get();
		TestSupport.waitUntil(() -> Money.replied(148) > 0);
		// Before there is any history, the screen shows its empty text.
		assertTrue(TestSupport.visibleTexts(empty).contains("暂无数据"));

		history();
		ContractMessageActivity messages = Robolectric.buildActivity(ContractMessageActivity.class).setup().get();
		// The first screen already produced one reply, so the second screen's load is awaited as a
		// count above 1.
		TestSupport.waitUntil(() -> Money.replied(148) > 1);
		List<String> texts = TestSupport.visibleTexts(messages);
		// Newest first: the later transfer appears above the recharge.
		assertTrue(texts.indexOf("E-currency transfer") < texts.indexOf("E-currency recharge"));
		assertTrue(texts.contains("转让金额："));
		assertEquals(View.GONE, messages.findViewById(R.id.tv_empty_desc).getVisibility());
	}
}
