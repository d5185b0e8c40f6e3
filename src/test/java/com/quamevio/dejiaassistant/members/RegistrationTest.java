/*
 * Robolectric tests walk the dealer's registration path. Reg1Activity takes the recommender and
 * Reg2Activity the placement. Reg3Activity and Reg3_1Activity take an installer and a market
 * chosen by hand. The RegMemberActivity3 form then ends on MemberDetailActivity. setUp logs in
 * member "1" and adds Wang through Steps.member to serve as installer. The register helper fills
 * the form, picks the package and confirms. The tests then check the new member on the server,
 * refusals shown by toast and the area picker's result.
 */
package com.quamevio.dejiaassistant.members;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.MemberDetailActivity;
import com.quamevio.dejiaassistant.activity.Reg1Activity;
import com.quamevio.dejiaassistant.activity.Reg2Activity;
import com.quamevio.dejiaassistant.activity.Reg3Activity;
import com.quamevio.dejiaassistant.activity.Reg3_1Activity;
import com.quamevio.dejiaassistant.activity.RegMemberActivity3;
import com.quamevio.dejiaassistant.activity.SelectSetterAreaActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a downline member with a package: recommender, market, installer, the form. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private BackendServer server;
	/**
	 * wang is made in setUp, so every test has a member to place under.
	 */
	private Store.Member me, wang;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		me = TestSupport.loginAs("1");
		wang = Steps.member(server, me, me, "1", "Wang", 200);
	}

	/** The form of RegMemberActivity3 filled in, a package chosen, submitted and confirmed */
	private void register(Activity form, String name, String cardNo) throws Exception {
		// The form's package list loads from the server and is awaited before anything is typed.
		Steps.waitForText(form, "Family package");
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		((EditText) form.findViewById(R.id.et_card_no)).setText(cardNo);
		TestSupport.tap(form, "Family package");
		form.findViewById(R.id.bt_submit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog repeats the name before it is accepted.
		assertTrue(TestSupport.visibleTexts(confirm).contains(name));
		confirm.findViewById(R.id.tv_submit).performClick();
	}

	@Test
	public void aDealerRegistersAMemberUnderAnInstallerHeChose() throws Exception {
		Reg1Activity reg1 = Steps.open(Reg1Activity.class);
		// Submitting without typing a presenter moves on to placement, and the saved member later
		// has me as presenter.
		reg1.findViewById(R.id.bt_submit).performClick();
		Activity reg2 = TestSupport.start(TestSupport.awaitStarted(reg1, Reg2Activity.class));
		Steps.waitForText(reg2, "Choose the installer");
		// Choosing the installer option leads to Reg3Activity instead of an automatic placement.
		TestSupport.tap(reg2, "Choose the installer");
		reg2.findViewById(R.id.bt_submit).performClick();

		Activity reg3 = TestSupport.start(TestSupport.awaitStarted(reg2, Reg3Activity.class));
		((EditText) reg3.findViewById(R.id.et_setter_no)).setText(wang.no);
		reg3.findViewById(R.id.bt_submit).performClick();
		Activity reg31 = TestSupport.start(TestSupport.awaitStarted(reg3, Reg3_1Activity.class));
		Steps.waitForText(reg31, "Market 2");
		// Market 2 is stored as anzhi_area "2".
		TestSupport.tap(reg31, "Market 2");
		reg31.findViewById(R.id.bt_submit).performClick();

		Activity form = TestSupport.start(TestSupport.awaitStarted(reg31, RegMemberActivity3.class));
		register(form, "Zhao", "110101199003071234");
		TestSupport.waitUntil(() -> "注册成功".equals(TestSupport.toast()));
		Intent detail = TestSupport.awaitStarted(form, MemberDetailActivity.class);
		// MEM_TYPE "2" is the same type MemberDetailTest uses to open a waiting member.
		assertEquals("2", detail.getStringExtra("MEM_TYPE"));
		Store.Member zhao = server.store.members.get(detail.getStringExtra("no"));
		assertEquals("Zhao", zhao.extra.get("name"));
		assertEquals(me.no, zhao.presenterNo);
		assertEquals(wang.no, zhao.setterNo);
		assertEquals("2", zhao.extra.get("anzhi_area"));
		// The new member waits for activation, and "Family package" is stored as combo_no "R2".
		assertEquals("N", zhao.isActive);
		assertEquals("R2", zhao.extra.get("combo_no"));
		// Every earlier step's screen has finished once the member is registered.
		assertTrue(reg1.isFinishing() && reg2.isFinishing() && reg31.isFinishing());
	}

	@Test
	public void placementsGoToTheOuterEndAndAnIdRegistersOnce() throws Exception {
		Reg1Activity reg1 = Steps.open(Reg1Activity.class);
		((EditText) reg1.findViewById(R.id.et_presenter_no)).setText("99999");
		reg1.findViewById(R.id.bt_submit).performClick();
		TestSupport.waitUntil(() -> "Does not meet the conditions".equals(TestSupport.toast()));

		// Li holds the ID number that the form reuses below, and Reg2 then places the new member
		// under Li.
		Store.Member li = Steps.member(server, me, wang, "1", "Li", 100);
		li.extra.put("card_type", "1");
		li.extra.put("card_no", "110101199003071234");
		Activity reg2 = Steps.open(Reg2Activity.class, "presenterNo", me.no, "presenterName", "");
		Steps.waitForText(reg2, "Placed under " + li.no);
		TestSupport.tap(reg2, "Market 1");
		reg2.findViewById(R.id.bt_submit).performClick();
		// The automatic placement passes Li as setter and Market 1 as location "1".
		Intent next = TestSupport.awaitStarted(reg2, RegMemberActivity3.class);
		assertEquals(li.no, next.getStringExtra("setterNo"));
		assertEquals("1", next.getStringExtra("location"));

		Activity form = TestSupport.start(next);
		((EditText) form.findViewById(R.id.et_card_no)).setText("110101199003071234");
		// An ID number alone leaves submit disabled.
		assertFalse(form.findViewById(R.id.bt_submit).isEnabled());
		int members = server.store.members.size();
		register(form, "Zhao", "110101199003071234");
		TestSupport.waitUntil(() -> "This ID is already registered".equals(TestSupport.toast()));
		// The duplicate ID is refused, and no member was added.
		assertEquals(members, server.store.members.size());
	}

	@Test
	public void thePlacementAreaPickerOffersTheMarketsOfTheDictionary() throws Exception {
		// The picker's market names come from these settings.
		AppSettings.getInstance().setMarketChannel1("Market 1");
		AppSettings.getInstance().setMarketChannel2("Market 2");
		Activity picker = Steps.open(SelectSetterAreaActivity.class, "type", 0, "isCheck", 1);
		assertTrue(TestSupport.visibleTexts(picker).contains("Market 1"));
		TestSupport.tap(picker, "Market 1");
		// Tapping a market finishes the picker with result code 115 and isCheck 0.
		assertEquals(115, shadowOf(picker).getResultCode());
		assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("isCheck", -1));
		assertTrue(picker.isFinishing());
	}
}
