/*
 * Tests the e-currency balance screen and its three top-up ways against a fresh backend. Each test
 * opens the contract screen through open(), which waits for two replies. It then picks a way from
 * the recharge dialog and follows the screen that way starts. Payments are made on the backend
 * with MoneyArea.paid, and the balance and stored orders are read back from Money.state. The QR
 * way builds a scanned link with the keys the app stored, then checks that the sign screen shows
 * the safe code the backend kept for that contract.
 */
package com.quamevio.dejiaassistant.money;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ContractActivity;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.RechargeActivity1;
import com.quamevio.dejiaassistant.activity.RechargeActivity2;
import com.quamevio.dejiaassistant.activity.RechargeMoneyActivity;
import com.quamevio.dejiaassistant.activity.SignActivity;
import com.quamevio.dejiaassistant.entity.AesBaseEntity;
import com.quamevio.dejiaassistant.entity.AesInfoEntity;
import com.quamevio.dejiaassistant.entity.EventEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.SecureLinkHandler;
import com.quamevio.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import backend.BackendServer;
import backend.MoneyArea;
import backend.Store;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-currency: the balance, topping it up three ways (preset amount, typed amount, contract QR). */
@RunWith(RobolectricTestRunner.class)
public class ContractTest {
	Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
	}

	private ContractActivity open() throws Exception {
		ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
		// The screen is used only after both of its replies have arrived.
		TestSupport.waitUntil(() -> Money.replied(140) > 0 && Money.replied(145) > 0);
		return contract;
	}

	private void chooseRecharge(ContractActivity contract, String way) {
		// The top-up ways are offered in a dialog that opens from this row.
		contract.findViewById(R.id.ll_qianyue).performClick();
		TestSupport.tap(Money.dialog(), way);
	}

	@Test
	public void balanceAndPenaltyRate() throws Exception {
		Money.setContract(member, "1500");
		ContractActivity contract = open();
		// The 1500 balance is shown with a currency sign and two decimals.
		assertEquals("￥1500.00", ((TextView) contract.findViewById(R.id.tv_contract_amount)).getText().toString());
		assertEquals("违约扣除10.0%违约金", ((TextView) contract.findViewById(R.id.tv_wyj)).getText().toString());
		assertEquals(View.GONE, contract.findViewById(R.id.ll_transferee_details).getVisibility());
	}

	@Test
	public void topUpWithAPresetAmountOpensThePayPageAndAPaidOrderCountsOnce() throws Exception {
		ContractActivity contract = open();
		chooseRecharge(contract, "Top up by preset amount");
		RechargeMoneyActivity amounts = (RechargeMoneyActivity) TestSupport.startNext(contract);
		TestSupport.waitUntil(() -> Money.replied(213) > 0);
		TestSupport.tap(amounts.findViewById(R.id.gridView), "￥500");
		TestSupport.waitUntil(() -> Money.replied(210) > 0);
		FastPayActivity pay = (FastPayActivity) TestSupport.startNext(amounts);
		String url = shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
		// "order_no=" is 9 characters long, so the order number is everything after it in the
		// loaded URL.
		String orderNo = url.substring(url.indexOf("order_no=") + 9);
		// Before payment, the backend reports the order as unpaid and the balance is still zero.
		assertEquals("N", Money.call("/aspf/contract/pay_page", "order_no", orderNo).getAsJsonArray("items").get(0).getAsJsonObject().get("paid").getAsString());
		assertEquals(BigDecimal.ZERO, Money.state().contract(member.no));

		assertTrue(MoneyArea.paid(BackendServer.get(), orderNo));
		// A second paid call returns false and the balance stays at 500.00, so the same order is
		// counted only once.
		assertTrue(!MoneyArea.paid(BackendServer.get(), orderNo));
		assertEquals(new BigDecimal("500.00"), Money.state().contract(member.no));
	}

	@Test
	public void topUpByTypingAnAmountShowsTheOrderQrUntilThePushSaysPaid() throws Exception {
		ContractActivity contract = open();
		chooseRecharge(contract, "Top up by amount (QR code)");
		RechargeActivity1 typing = (RechargeActivity1) TestSupport.startNext(contract);
		((TextView) typing.findViewById(R.id.et_input)).setText("300");
		typing.findViewById(R.id.bt_submit).performClick();
		// The typing screen finishes itself once the QR screen is started.
		TestSupport.waitUntil(typing::isFinishing);
		RechargeActivity2 qr = (RechargeActivity2) TestSupport.startNext(typing);
		assertEquals("¥300", ((TextView) qr.findViewById(R.id.tv_money)).getText().toString());
		String orderNo = qr.getIntent().getStringExtra("code");
		// Index 1 of the stored recharge holds the amount, 300 with two decimals.
		assertEquals("300.00", Money.state().recharges.get(orderNo)[1]);

		MoneyArea.paid(BackendServer.get(), orderNo);
		// The pay-state event is posted directly, as a push would deliver it, with flag "Y" for
		// the order just paid.
		EventBus.getDefault().post(new EventEntity("EVENT_KEY_PAY_STATE", "{\"order_no\":\"" + orderNo + "\",\"flag\":\"Y\"}"));
		// The success dialog appears as soon as the event is handled.
		assertTrue(TestSupport.findText(Money.dialog().getWindow().getDecorView(), "充值成功") != null);
	}

	@Test
	public void scanningAContractCodeShowsItsSafeCode() throws Exception {
		ContractActivity contract = open();
		// The link keys must be stored before a scanned code can be read.
		TestSupport.waitUntil(() -> AppSettings.getInstance().getAesInfo() != null);
		chooseRecharge(contract, "Scan a contract code");
		Intent scan = shadowOf(contract).getNextStartedActivity();
		// Scanning starts the capture screen, and the test then supplies that screen's result.
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		// what the printed contract QR holds: its content encrypted with the link key the server hands out
		Gson gson = new Gson();
		AesBaseEntity.AesBase base = gson.fromJson(AppSettings.getInstance().getAesBase(), AesBaseEntity.AesBase.class);
		AesInfoEntity.AesInfo info = gson.fromJson(AppSettings.getInstance().getAesInfo(), AesInfoEntity.AesInfo.class);
		// The stored link key is decrypted with the base key and IV; its two comma-separated parts
		// are the key and IV used to encrypt the contract code.
		String[] key = SecureLinkHandler.getInstance().decrypt(info.secure_key_data, base.secure_key, base.iv_vector).split(",");
		// The encrypted code, trimmed of surrounding whitespace, follows the link's fixed prefix.
		String link = "http://contract.example/sign?djd=B001" + SecureLinkHandler.getInstance().encrypt("CONTRACT-7788", key[0], key[1]).trim();
		shadowOf(contract).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_result", link));
		// The wait ends on the backend's reply or on a started screen, whichever comes first.
		TestSupport.waitUntil(() -> Money.replied(139) > 0 || shadowOf(contract).peekNextStartedActivity() != null);
		SignActivity sign = (SignActivity) TestSupport.startNext(contract);
		// The backend keys each safe code by member number and contract code.
		String code = Money.state().safeCodes.get(member.no + "|CONTRACT-7788");
		assertEquals(code, ((TextView) sign.findViewById(R.id.tv_num)).getText().toString());
	}
}
