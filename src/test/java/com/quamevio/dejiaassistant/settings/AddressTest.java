/*
 * Robolectric tests drive the delivery-address screens against an in-process backend, then check
 * both what the screens show and what the server's store holds. setUp must run first: it resets
 * the server, logs in member "1" and takes that member's held address list. Rows added to held
 * before list() opens a screen are what the list loads, and held is read afterwards to see what
 * the server changed. Activities started for a result are launched with TestSupport.startNext, and
 * their results are handed back by hand with receiveResult before the caller is checked again.
 */
package com.quamevio.dejiaassistant.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.AddAddressActivity;
import com.quamevio.dejiaassistant.activity.AddressListActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.OperatorListActivity;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.activity.VerifyMobileActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.entity.AddressEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.AddressArea;
import backend.AccountArea;
import backend.BackendServer;
import backend.DialogArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tab -> delivery addresses: list, add (with the region and area pickers), edit, delete, default, pick one. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	/**
	 * The logged-in member; the order-address tests expect the code to be sent to its mobile
	 * number.
	 */
	private Store.Member member;
	/**
	 * The server-side address list for member; tests seed it before opening a screen and assert on
	 * it after server calls.
	 */
	private List<JsonObject> held;

	@Before
	public void setUp() {
		BackendServer server = TestSupport.freshServer();
		member = TestSupport.loginAs("1");
		// Taken after loginAs so it belongs to the member the screens act for.
		held = server.store.get(AddressArea.AddressState.class).of(member);
	}

	/**
	 * Builds one stored address: phone, Zhejiang Hangzhou Xihu region and operator are fixed, only
	 * id, name and status vary; status "Y" marks the default, as the default and edit tests show.
	 */
	static JsonObject address(String id, String name, String status) {
		return BackendServer.obj("address_id", id, "accepter", name, "mobilephone", "13900000000", "province_no", "1",
				"province_lv1_name", "Zhejiang", "province_lv2_name", "Hangzhou", "district", "Xihu",
				"consign_addr", "1 Lake Road", "addr_status", status, "msp_id", "1", "choose_msp_name", "China Mobile");
	}

	/** The address list as a screen opens it, once its addresses have arrived */
	static AddressListActivity list(Intent intent) throws Exception {
		// setClass retargets the caller's intent, so the extras each test puts on it reach the
		// screen; setup() runs create, start and resume.
		AddressListActivity screen = Robolectric.buildActivity(AddressListActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), AddressListActivity.class)).setup().get();
		// The screen shows a wait dialog while its addresses load, so its closing means the server
		// has answered.
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	static View row(Activity screen, int position) {
		// getChildAt counts laid-out rows, so this matches an adapter position only while the list
		// is at its top; these tests use positions 0 and 1 of short lists.
		return ((ListView) screen.findViewById(R.id.listView)).getChildAt(position);
	}

	static void tapRow(Activity screen, int position) {
		ListView listView = screen.findViewById(R.id.listView);
		// Calls the list's item-click listener directly with the row's view; the row id is
		// irrelevant here and passed as 0.
		listView.performItemClick(row(screen, position), position, 0);
	}

	@Test
	public void addAnAddressWithTheRegionAndAreaPickers() throws Exception {
		// Both flags false opens the list in managing mode rather than picking mode.
		AddressListActivity screen = list(new Intent().putExtra("isSelectAdd", false).putExtra("return_data", false));
		// held is empty, so the empty view shows.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
		screen.toolBarView.getIvTitleRight().performClick();
		// Peeked before startNext consumes it, so the same request can later be answered with
		// receiveResult.
		ShadowActivity.IntentForResult opened = shadowOf(screen).peekNextStartedActivityForResult();
		AddAddressActivity form = (AddAddressActivity) TestSupport.startNext(screen);
		((TextView) form.findViewById(R.id.et_name)).setText("Wang Fang");
		((TextView) form.findViewById(R.id.et_phone)).setText("13912345678");
		((TextView) form.findViewById(R.id.et_address_detail)).setText("8 Pearl Street");

		// Opens the three-wheel region picker dialog.
		form.findViewById(R.id.tv_address).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// the row below the middle one: the second province
		((ViewGroup) picker.findViewById(R.id.wv_province)).getChildAt(3).performClick();
		// Confirming writes province, city and district, joined by spaces, into tv_address.
		picker.findViewById(R.id.btn_sure).performClick();
		assertEquals("Guangdong Guangzhou Tianhe", ((TextView) form.findViewById(R.id.tv_address)).getText().toString());

		form.findViewById(R.id.tv_dq).performClick();
		// Kept so the operator screen's result can be returned under the same request.
		Intent askedRegion = shadowOf(form).peekNextStartedActivityForResult().intent;
		Activity regions = TestSupport.startNext(form);
		assertTrue(regions instanceof OperatorListActivity);
		// The region list loads from the server, so the test waits for a known entry.
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(regions).contains("Hong Kong"));
		// a region with one operator: tapping it picks that operator
		((ListView) regions.findViewById(R.id.exListView)).getChildAt(1).findViewById(R.id.view_dq).performClick();
		// Hands the operator screen's result code and intent back to the form, which sets the
		// chosen operator.
		shadowOf(form).receiveResult(askedRegion, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());

		((ToolBarActivity) form).toolBarView.getBtnTitleRight().performClick();
		// The form finishes only after the server accepts the new address.
		TestSupport.waitUntil(form::isFinishing);
		assertEquals("增加收货地址成功", TestSupport.toast());
		// One stored address with the picked province and the region list's operator name shows
		// both pickers fed the save request.
		assertEquals(1, held.size());
		assertEquals("Guangdong", held.get(0).get("province_lv1_name").getAsString());
		assertEquals("Hong Kong", held.get(0).get("choose_msp_name").getAsString());

		// Returning the form's result makes the list reload; the data argument is null because
		// only the code is passed back.
		shadowOf(screen).receiveResult(opened.intent, shadowOf(form).getResultCode(), null);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(screen).contains("Wang Fang"));
		// The row joins the region text and the street detail with a space.
		assertTrue(TestSupport.visibleTexts(screen).contains("Guangdong Guangzhou Tianhe 8 Pearl Street"));
	}

	@Test
	public void editAnAddressFromItsRow() throws Exception {
		// A1 is seeded as the default so the edit can be shown to keep that status.
		held.add(address("A1", "Li Lei", "Y"));
		AddressListActivity screen = list(new Intent().putExtra("isSelectAdd", false).putExtra("return_data", false));
		// Each row has its own edit button, which opens the form filled from that address.
		row(screen, 0).findViewById(R.id.tv_edit).performClick();
		Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
		AddAddressActivity form = (AddAddressActivity) TestSupport.startNext(screen);
		// The region line is rebuilt from the seeded province_lv1_name, province_lv2_name and
		// district.
		assertEquals("Zhejiang Hangzhou Xihu", ((TextView) form.findViewById(R.id.tv_address)).getText().toString());
		((TextView) form.findViewById(R.id.et_name)).setText("Li Mei");
		form.toolBarView.getBtnTitleRight().performClick();
		TestSupport.waitUntil(form::isFinishing);

		assertEquals("修改成功", TestSupport.toast());
		// Only the name changed; addr_status stays "Y", so editing leaves the default in place.
		assertEquals("Li Mei", held.get(0).get("accepter").getAsString());
		assertEquals("Y", held.get(0).get("addr_status").getAsString());
		shadowOf(screen).receiveResult(asked, shadowOf(form).getResultCode(), null);
		// Idles a fixed 100 ms for the reload instead of waiting on a condition.
		TestSupport.idleFor(100);
		assertTrue(TestSupport.visibleTexts(screen).contains("Li Mei"));
	}

	@Test
	public void deleteAnAddressAfterConfirming() throws Exception {
		held.add(address("A1", "Li Lei", "Y"));
		held.add(address("A2", "Han Mei", "N"));
		AddressListActivity screen = list(new Intent().putExtra("isSelectAdd", false).putExtra("return_data", false));
		// Deleting the first row, A1, must raise a confirmation dialog before any request.
		row(screen, 0).findViewById(R.id.tv_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否确认删除此收货地址", ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
		// The right-hand button confirms; the list then drops the row once the server answers.
		confirm.findViewById(R.id.btn_choose_right).performClick();

		TestSupport.waitUntil(() -> ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount() == 1);
		assertEquals(1, held.size());
		// The surviving address is A2, so the tapped row's id was the one sent.
		assertEquals("A2", held.get(0).get("address_id").getAsString());
		TestSupport.idleFor(100);
		assertTrue(!TestSupport.visibleTexts(screen).contains("Li Lei"));
	}

	@Test
	public void makeAnotherAddressTheDefault() throws Exception {
		held.add(address("A1", "Li Lei", "Y"));
		held.add(address("A2", "Han Mei", "N"));
		AddressListActivity screen = list(new Intent().putExtra("isSelectAdd", false).putExtra("return_data", false));
		// In managing mode each row shows its default check area.
		assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.rl_check).getVisibility());
		row(screen, 1).findViewById(R.id.rl_check).performClick();

		// The server marks A2 as the new default.
		TestSupport.waitUntil(() -> "Y".equals(held.get(1).get("addr_status").getAsString()));
		// A1 is cleared at the same time, so exactly one address stays "Y".
		assertEquals("N", held.get(0).get("addr_status").getAsString());
		// the server holds the new default before its reply reaches the list
		TestSupport.waitUntil(() -> {
			// Idling inside each poll lets the list's refresh run between checks.
			TestSupport.idleFor(100);
			return ((CheckBox) row(screen, 1).findViewById(R.id.checkBox)).isChecked();
		});
		// The old default's checkbox is unchecked after the refresh.
		assertTrue(!((CheckBox) row(screen, 0).findViewById(R.id.checkBox)).isChecked());
	}

	@Test
	public void pickAnAddressForAnOrder() throws Exception {
		held.add(address("A1", "Li Lei", "N"));
		held.add(address("A2", "Han Mei", "N"));
		// as the order form opens it (SubmitOrderActivity ll_address)
		AddressListActivity screen = list(new Intent().putExtra("return_data", true));
		// With return_data true the check area is hidden, unlike managing mode above.
		assertEquals(View.INVISIBLE, row(screen, 1).findViewById(R.id.rl_check).getVisibility());
		// A plain row tap in picking mode returns that address.
		tapRow(screen, 1);

		// The list answers its caller with result code 200 and the picked AddressItem under the
		// "select" extra.
		assertEquals(200, shadowOf(screen).getResultCode());
		assertEquals("A2", ((AddressEntity.AddressItem) shadowOf(screen).getResultIntent().getSerializableExtra("select")).address_id);
		// The screen finishes at once; the default update that follows is still checked below.
		assertTrue(screen.isFinishing());
		// no address was the default, so the picked one becomes it
		TestSupport.waitUntil(() -> "Y".equals(held.get(1).get("addr_status").getAsString()));
	}

	@Test
	public void changeAPlacedOrdersAddressWithCodeAndPayPassword() throws Exception {
		held.add(address("A1", "Li Lei", "Y"));
		held.add(address("A2", "Han Mei", "N"));
		// as the order details open it (OrderDetailsActivity view_address)
		AddressListActivity screen = list(new Intent().putExtra("return_data", true).putExtra("isChangeAdd", true)
				.putExtra("order_no", "O100"));
		// In order-change mode a tip is shown above the list.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_tip).getVisibility());
		// Tapping a row here opens a verification dialog instead of returning the address.
		tapRow(screen, 1);
		Dialog verify = ShadowDialog.getLatestDialog();
		verify.findViewById(R.id.tv_get_code).performClick();
		TextView tip = verify.findViewById(R.id.tv_tip);
		// The tip names the member's mobile once the server has sent a code.
		TestSupport.waitUntil(() -> tip.getText().toString().equals("验证码已经发送到" + member.mobile));
		// Reads the code the server issued for that mobile and the "12" argument, so the test can
		// type the same one.
		String code = BackendServer.get().store.get(AccountArea.State.class).code(member.mobile, "12");
		((TextView) verify.findViewById(R.id.et_code)).setText(code);
		((TextView) verify.findViewById(R.id.et_pay_pwd)).setText("123456");
		verify.findViewById(R.id.btn_choose_right).performClick();

		// The screen finishes only after the server changes the order's address.
		TestSupport.waitUntil(screen::isFinishing);
		assertEquals("地址修改成功", TestSupport.toast());
		assertEquals(200, shadowOf(screen).getResultCode());
		// The server keeps changed addresses by order number, so O100 must now carry the picked
		// address.
		JsonObject changed = BackendServer.get().store.get(AddressArea.AddressState.class).orderAddresses.get("O100");
		assertEquals("Han Mei", changed.get("accepter").getAsString());
	}

	@Test
	public void theOrderAddressChangeWantsTheSentCodeAndAVoiceCodeALanguage() throws Exception {
		held.add(address("A1", "Li Lei", "Y"));
		// Sets notice type "2" on the stored user; the code request below must carry it.
		AppSettings.getInstance().getUserInfo().setNoticeType("2");
		// Fills VerifyMobileActivity.languages, which the language menu lists.
		VerifyMobileActivity.loadLanguages();
		AddressListActivity screen = list(new Intent().putExtra("return_data", true).putExtra("isChangeAdd", true)
				.putExtra("order_no", "O100"));
		tapRow(screen, 0);
		Dialog verify = ShadowDialog.getLatestDialog();
		View confirm = verify.findViewById(R.id.btn_choose_right);
		((TextView) verify.findViewById(R.id.et_code)).setText("12345");
		((TextView) verify.findViewById(R.id.et_pay_pwd)).setText("123456");
		// A five-digit code keeps confirm disabled even with a password typed; six digits enable
		// it.
		assertFalse(confirm.isEnabled());
		((TextView) verify.findViewById(R.id.et_code)).setText("123456");
		// No code was requested yet, so the server rejects this one.
		confirm.performClick();
		TestSupport.waitUntil(() -> "验证码错误".equals(TestSupport.toast()));
		// A rejected code keeps the dialog open and the list running.
		assertTrue(verify.isShowing() && !screen.isFinishing());

		// With notice type "2", asking for a code first opens a language menu.
		verify.findViewById(R.id.tv_get_code).performClick();
		ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_menu);
		// Picking the second language sends the code request.
		languages.performItemClick(languages.getChildAt(1), 1, 0);
		TextView tip = verify.findViewById(R.id.tv_tip);
		TestSupport.waitUntil(() -> tip.getText().toString().startsWith("验证码已经发送到"));
		// The first recorded code request; the earlier rejected confirm sent no such request.
		BackendServer.Request sent = BackendServer.get().received.stream()
				.filter(r -> r.path.endsWith("/get_verification_code")).findFirst().get();
		assertEquals("2", sent.str("notice_type"));
		assertEquals(VerifyMobileActivity.languages.get(1).language_name, sent.str("language_name"));
		// No order address was stored, since the only confirm failed.
		assertTrue(BackendServer.get().store.get(AddressArea.AddressState.class).orderAddresses.isEmpty());
	}

	@Test
	public void theFormChecksItsFieldsKeepsADraftAndPicksFromDownloadedRegions() throws Exception {
		// the region data the main screen downloads at start (version 2 replaces the bundled version 1)
		MyApplication.getInstance().loadAreaData();
		// Version 2 in the settings shows the downloaded region data has replaced the bundled
		// data.
		TestSupport.waitUntil(() -> AppSettings.getInstance().getAreaVersion() == 2);
		Intent add = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class).putExtra("from", "add");
		// The controller is kept so this form can be destroyed while its fields are filled in.
		ActivityController<AddAddressActivity> first = Robolectric.buildActivity(AddAddressActivity.class, add).setup();
		AddAddressActivity form = first.get();
		View save = form.toolBarView.getBtnTitleRight();
		// Checks run in order name, phone, region; an empty form fails on the name.
		save.performClick();
		assertEquals("请填写收货人！", TestSupport.toast());
		((TextView) form.findViewById(R.id.et_name)).setText("Zhao Lei");
		((TextView) form.findViewById(R.id.et_phone)).setText("139");
		save.performClick();
		assertEquals("请填写正确的手机号码！", TestSupport.toast());
		((TextView) form.findViewById(R.id.et_phone)).setText("13911112222");
		((TextView) form.findViewById(R.id.et_address_detail)).setText("2 Bund Road");
		// With name, phone and street set, only the missing region blocks saving.
		save.performClick();
		assertEquals("请选择省份！", TestSupport.toast());
		// Tearing the form down lets the next instance show what this one left behind.
		first.pause().stop().destroy();

		// A new form with the same intent comes back with the name and phone typed before.
		form = Robolectric.buildActivity(AddAddressActivity.class, add).setup().get();
		assertEquals("Zhao Lei", ((TextView) form.findViewById(R.id.et_name)).getText().toString());
		assertEquals("13911112222", ((TextView) form.findViewById(R.id.et_phone)).getText().toString());
		form.findViewById(R.id.tv_address).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// two rows below the middle one: the third province of the downloaded data
		((ViewGroup) picker.findViewById(R.id.wv_province)).getChildAt(4).performClick();
		picker.findViewById(R.id.btn_sure).performClick();
		// Shanghai being third shows the picker reads the downloaded data.
		assertEquals("Shanghai Shanghai Pudong", ((TextView) form.findViewById(R.id.tv_address)).getText().toString());
		// Every save above failed validation, so the server received no address.
		assertTrue(held.isEmpty());
	}
}
