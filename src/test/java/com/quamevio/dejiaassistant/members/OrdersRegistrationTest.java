/*
 * A Robolectric test of RegMemberActivity2 registers a member with orders the dealer has already
 * paid for. The form is filled field by field, including dialogs for card type, sex and birthday.
 * pick goes through the order picker started for a result, and each intent passes through a Parcel
 * on the way in and on the way out. After the form is submitted and confirmed, the test reads the
 * new member and the orders' use from the server.
 */
package com.quamevio.dejiaassistant.members;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.AddMemberForRegActivity;
import com.quamevio.dejiaassistant.activity.MemberDetailActivity;
import com.quamevio.dejiaassistant.activity.RegMemberActivity2;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.view.ToolBarView;
import com.datepicker.lib.view.DatePickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AddressArea;
import backend.BackendServer;
import backend.ShopState;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a member with paid orders picked from the dealer's unused ones. */
@RunWith(RobolectricTestRunner.class)
public class OrdersRegistrationTest {
	private BackendServer server;
	private Store.Member me;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		me = TestSupport.loginAs("1");
	}

	/** Opens the order picker from the form, ticks the order and hands the picked orders back (intents go parceled, as between screens) */
	private Activity pick(Activity form, String order) throws Exception {
		// The form starts the picker for a result; the request is taken from the shadow rather
		// than run.
		form.findViewById(R.id.rl_add_order).performClick();
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		// Parceling in both directions means that only extras which survive a Parcel reach the
		// picker and the form.
		Activity picker = TestSupport.start(parceled(request));
		Steps.waitForText(picker, order);
		TestSupport.tap(picker, order);
		((ToolBarView) picker.findViewById(R.id.view_head)).getBtnTitleRight().performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, parceled(shadowOf(picker).getResultIntent()));
		// The picker is returned so that the caller can check what it showed, such as the address.
		return picker;
	}

	private static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinding to position 0 is required; otherwise the read would start after the written
		// data.
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	@Test
	public void aMemberIsRegisteredWithTheOrdersPicked() throws Exception {
		// The dealer's address, which the picker lists.
		server.store.get(AddressArea.AddressState.class).of(me).add(BackendServer.obj("address_id", "A1", "accepter", "Li Lei",
				"mobilephone", "13900000000", "consign_addr", "1 Lake Road"));
		String small = Steps.paidOrder(server, me, "G1004", 5), big = Steps.paidOrder(server, me, "G1002", 1);
		RegMemberActivity2 form = Steps.open(RegMemberActivity2.class, "presenterNo", me.no, "setterNo", me.no,
				"mark_area", "Market 1", "choose_setter_no", me.no, "location", "1");
		((EditText) form.findViewById(R.id.et_name)).setText("Qian");
		((EditText) form.findViewById(R.id.et_card_no)).setText("G1234567");
		// The card types load asynchronously and the dialog is built from them, so it is opened
		// only once they exist.
		TestSupport.waitUntil(() -> AppSettings.getInstance().getCardTypeInfo() != null);
		form.findViewById(R.id.tv_card_type).performClick();
		TestSupport.tap(ShadowDialog.getLatestDialog(), "Passport");
		form.findViewById(R.id.tv_sex).performClick();
		TestSupport.tap(ShadowDialog.getLatestDialog(), "女");
		form.findViewById(R.id.tv_data).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePickerView) TestSupport.findText(picker.getWindow().getDecorView(), "年").getParent()).setDate(1990, 3, 7);
		TestSupport.tap(picker, "确定");
		// The picked date is shown unpadded; the server stores it as 19900307.
		assertEquals("1990-3-7", ((TextView) form.findViewById(R.id.tv_data)).getText().toString());

		assertTrue(TestSupport.visibleTexts(pick(form, small)).contains("Li Lei"));
		TextView level = form.findViewById(R.id.tv_pv_level);
		// With the small order alone, the level line ends with the PV still missing and submit is
		// disabled.
		TestSupport.waitUntil(() -> level.getText().toString().endsWith("40 PV more needed"));
		assertFalse(form.findViewById(R.id.bt_submit).isEnabled());

		pick(form, big);
		TestSupport.waitUntil(() -> "Registers as Level 1".equals(level.getText().toString()));
		// With both orders picked, the form shows 358 PV and the level reached.
		assertEquals("358", ((TextView) form.findViewById(R.id.tv_pv)).getText().toString());
		form.findViewById(R.id.bt_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
		TestSupport.waitUntil(() -> "注册成功".equals(TestSupport.toast()));
		Store.Member qian = server.store.members.get(TestSupport.awaitStarted(form, MemberDetailActivity.class).getStringExtra("no"));
		assertEquals("Qian", qian.extra.get("name"));
		assertEquals("Y", qian.isActive);
		assertEquals(280, qian.pv);
		// "Passport" is stored as card type "2" and "女" as sex "W".
		assertEquals("2", qian.extra.get("card_type"));
		assertEquals("W", qian.extra.get("sex"));
		assertEquals("19900307", qian.extra.get("birthday"));
		ShopState shop = server.store.get(ShopState.class);
		// The small order records the new member as its user, and the big one has use type "1".
		assertEquals(qian.no, shop.orders.get(small).usedBy);
		assertEquals("1", shop.orders.get(big).useType);
		assertTrue(form.isFinishing());
	}
}
