/*
 * Drives the complaint screens of the app under Robolectric against the backend that
 * BackendServer.get() returns. Each test seeds complaints straight into the service area's state,
 * opens screens the way a member would (customer-service menu, history, detail, rating, filing
 * form), and then checks what the screens show and what the stored complaint records hold. The
 * helpers history() and detail() wait until loading has visibly finished, so every later assertion
 * reads loaded data.
 */
package com.quamevio.dejiaassistant.support;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ComplainAddActivity;
import com.quamevio.dejiaassistant.activity.ComplainDetailActivity;
import com.quamevio.dejiaassistant.activity.ComplainHistoryActivity;
import com.quamevio.dejiaassistant.activity.ComplainPingjiaActivity;
import com.quamevio.dejiaassistant.activity.ComplainTypeExListActivity;
import com.quamevio.dejiaassistant.activity.HelpAndFeedbackActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ComplainCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.ServiceArea;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Complaints: the history, filing one with a photo, reading and replying, closing, rating the outcome. */
@RunWith(RobolectricTestRunner.class)
public class ComplainTest {
	/**
	 * The member logged in by setUp. Complaints seeded with filed(member, ...) belong to this
	 * member, and the history tests expect only those to be listed.
	 */
	Store.Member member;

	@Before
	public void setUp() {
		// Each test starts from TestSupport.freshServer(), so complaints, files and members seeded
		// by one test do not leak into the next.
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
		// The complaints row of the customer-service menu depends on this flag. The last test sets
		// it to "N" and expects the row hidden, so it must be "Y" before any screen is built.
		AppSettings.getInstance().getUserInfo().setComplainShow("Y");
	}

	/** A complaint the member (or another) filed earlier */
	private static ServiceArea.Complaint filed(Store.Member by, String type, String text) {
		ServiceArea.Complaint c = new ServiceArea.Complaint();
		// The id comes from the store's newId with prefix "C", so tests can register it with
		// ComplainCache like any id the app receives.
		c.id = BackendServer.get().store.newId("C");
		c.memberNo = by.no;
		c.typeName = type;
		c.content = text;
		// The complaint is put directly into the service area's state under its id, and no screen
		// is involved. Tests keep the returned object: the app's changes show up on it later, as
		// the status and feedback assertions rely on.
		Steps.state().complaints.put(c.id, c);
		return c;
	}

	/** The history, from the customer-service menu's complaints row, loaded */
	private static ComplainHistoryActivity history() throws Exception {
		HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
		// Opens the history through the "Complaints" row. startNext casts the activity that the
		// tap started.
		TestSupport.tap(help, "Complaints");
		ComplainHistoryActivity history = (ComplainHistoryActivity) TestSupport.startNext(help);
		// A gone progress bar marks the list as loaded. Reading texts earlier could see an empty
		// list.
		TestSupport.waitUntil(() -> history.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return history;
	}

	/** The complaint's detail screen, from its row in the history */
	private static ComplainDetailActivity detail(ComplainHistoryActivity history, String type) throws Exception {
		TestSupport.tap(history, type);
		ComplainDetailActivity detail = (ComplainDetailActivity) TestSupport.startNext(history);
		// The detail loads after the screen starts, and a non-empty content text marks that the
		// complaint has come in.
		TestSupport.waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_complain_content)).getText().length() > 0);
		return detail;
	}

	@Test
	public void theHistoryShowsTheMembersComplaintsNewestFirstWithTheLatestReply() throws Exception {
		ServiceArea.Complaint old = filed(member, "Service-Attitude", "Rude on the phone");
		// Gives the older complaint a latest reply, "We are sorry", which its history row is
		// expected to show.
		ServiceArea.reply(old, "1", "Customer service", "We are sorry");
		// Filed second, so newest-first ordering must put "Other" above "Service-Attitude", as the
		// index comparison checks.
		filed(member, "Other", "No invoice");
		// Belongs to a newly added member, so the logged-in member's history must leave it out.
		filed(BackendServer.get().store.addMember("", ""), "Products-Quality", "Someone else's");
		ComplainCache.getInstance().addComplain(old.id);
		// The cache holds one id the history will list and one, "C999", that no complaint has.
		// After loading, the count must be 1.
		ComplainCache.getInstance().addComplain("C999");

		ComplainHistoryActivity history = history();
		List<String> texts = TestSupport.visibleTexts(history);
		assertTrue(texts.indexOf("Other") < texts.indexOf("Service-Attitude"));
		// The member's two complaints must show the labels "Pending" and "In progress" between
		// them, plus the latest reply text.
		assertTrue(texts.containsAll(Arrays.asList("Pending", "In progress", "We are sorry")));
		assertFalse(texts.contains("Products-Quality"));
		assertEquals(1, ComplainCache.getInstance().countComplains());
	}

	@Test
	public void anEmptyHistoryDropsTheCachedComplaints() throws Exception {
		// With no complaints at all, loading the history must empty the cache, even of an id put
		// there beforehand.
		ComplainCache.getInstance().addComplain("C999");
		history();
		assertEquals(0, ComplainCache.getInstance().countComplains());
	}

	@Test
	public void fileAComplaintWithAPhoto() throws Exception {
		ComplainHistoryActivity history = history();
		// The fresh member has no complaints yet, so the empty view must be shown.
		assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());
		TestSupport.tap(history, "发起投诉");
		ComplainTypeExListActivity types = (ComplainTypeExListActivity) TestSupport.startNext(history);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(types).contains("Products"));
		// The type list is grouped: tapping "Products" opens the group and "Quality" picks the
		// child. The form then shows the pair joined by a hyphen.
		TestSupport.tap(types, "Products");
		TestSupport.tap(types, "Quality");
		ComplainAddActivity add = (ComplainAddActivity) TestSupport.startNext(types);
		assertTrue(TestSupport.visibleTexts(add).contains("Products-Quality"));
		((TextView) add.findViewById(R.id.et_input)).setText("The box was broken");
		((GridView) add.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		// Clicking the grid's first cell must start an activity for a result. The test takes that
		// request and answers it itself, returning the photo path under "select_result".
		ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
		// Steps.photo writes a real JPEG into the cache dir, so the upload has bytes to send.
		String photo = Steps.photo(add, "box.jpg");
		shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(photo))));
		add.findViewById(R.id.tv_submit).performClick();
		// The form finishes only after the submit has gone through, and the toast confirms it.
		TestSupport.waitUntil(add::isFinishing);
		assertEquals("提交成功", TestSupport.toast());

		// The store had no complaints before, so the only one is the one just filed.
		ServiceArea.Complaint c = Steps.state().complaints.values().iterator().next();
		assertEquals("Products-Quality", c.typeName);
		assertEquals("The box was broken", c.content);
		// c.pics holds the uploaded picture's URL. The part from "/pictures/" onward is the key in
		// the server's files map, and entry 1 of the stored array is the bytes.
		Object[] pic = BackendServer.get().files.get(c.pics.substring(c.pics.indexOf("/pictures/")));
		assertTrue(((byte[]) pic[1]).length > 0);
		// Going back from the form must also finish the type list. Back on the history, the new
		// complaint must appear as "Pending" without reopening the screen.
		TestSupport.back(types, add);
		assertTrue(types.isFinishing());
		TestSupport.back(history, types);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(history).containsAll(Arrays.asList("Products-Quality", "Pending")));
	}

	@Test
	public void readAComplaintWithItsPhotoAndReply() throws Exception {
		ServiceArea.Complaint c = filed(member, "Service-Delivery", "Two weeks late");
		// Two comma-separated picture URLs, so the detail grid must have one cell for each (count
		// 2).
		c.pics = "http://127.0.0.1/p1.jpg,http://127.0.0.1/p2.jpg";
		ServiceArea.reply(c, "1", "Customer service", "Which order?");
		// Opening the detail must drop this id from the cache, as asserted just after.
		ComplainCache.getInstance().addComplain(c.id);
		ComplainDetailActivity detail = detail(history(), "Service-Delivery");
		assertFalse(ComplainCache.getInstance().hasComplain(c.id));
		assertTrue(TestSupport.visibleTexts(detail).containsAll(Arrays.asList("Two weeks late", "Which order?", "Customer service")));
		assertEquals(2, ((GridView) detail.findViewById(R.id.gridview)).getAdapter().getCount());

		TestSupport.tap(detail, "Reply");
		((TextView) detail.findViewById(R.id.et_input)).setText("Order 1001");
		detail.findViewById(R.id.tv_send).performClick();
		TestSupport.waitUntil(() -> "回复成功".equals(TestSupport.toast()));
		// The member's reply is entry 0 of c.replies, so new replies go first. It carries source
		// "2", while the seeded reply passed "1" to ServiceArea.reply.
		assertEquals("Order 1001", c.replies.get(0).get("reply_content").getAsString());
		assertEquals("2", c.replies.get(0).get("complain_reply_source").getAsString());
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(detail).contains("Order 1001"));
	}

	@Test
	public void aPhotoOfAComplaintCanBeTakenOffItsGrid() throws Exception {
		ServiceArea.Complaint c = filed(member, "Other", "No invoice");
		c.pics = "http://127.0.0.1/p1.jpg,http://127.0.0.1/p2.jpg";
		ComplainDetailActivity detail = detail(history(), "Other");
		GridView photos = detail.findViewById(R.id.gridview);
		// Each grid cell has its own delete icon. Clicking the first one and accepting the
		// confirmation leaves 1 of the 2 pictures.
		photos.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		TestSupport.confirm();
		assertEquals(1, photos.getAdapter().getCount());
	}

	@Test
	public void closeAComplaint() throws Exception {
		ServiceArea.Complaint c = filed(member, "Other", "No invoice");
		ComplainHistoryActivity history = history();
		ComplainDetailActivity detail = detail(history, "Other");
		TestSupport.tap(detail, "关闭投诉");
		TestSupport.waitUntil(detail::isFinishing);
		assertEquals("已关闭", TestSupport.toast());
		// Closing stores status "2" on the complaint, and the history row then reads "Closed".
		assertEquals("2", c.status);

		TestSupport.back(history, detail);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(history).contains("Closed"));
		detail = detail(history, "Other");
		// A closed complaint's detail hides the reply button and no longer offers the close
		// action.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_reply).getVisibility());
		assertFalse(TestSupport.visibleTexts(detail).contains("关闭投诉"));
	}

	@Test
	public void rateHowAComplaintWasResolved() throws Exception {
		ServiceArea.Complaint c = filed(member, "Other", "No invoice");
		ComplainHistoryActivity history = history();
		// "Rate" on the complaint's row opens the rating screen for that complaint.
		TestSupport.tap(history, "Rate");
		ComplainPingjiaActivity rate = (ComplainPingjiaActivity) TestSupport.startNext(history);
		TestSupport.tap(rate, "Not solved");
		((TextView) rate.findViewById(R.id.et_input)).setText("Still no invoice");
		TestSupport.tap(rate, "Submit");
		TestSupport.waitUntil(rate::isFinishing);
		assertEquals("提交成功", TestSupport.toast());
		// "Not solved" is stored as feedbackResult "2", and rating sets feedbackStatus to "2".
		assertEquals("2", c.feedbackStatus);
		assertEquals("2", c.feedbackResult);
		assertEquals("Still no invoice", c.feedbackContent);

		TestSupport.back(history, rate);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(history).contains("Rated"));
		// A rated row shows "Rated" and no longer offers "Rate". contains matches whole texts, so
		// "Rated" does not count as "Rate".
		assertFalse(TestSupport.visibleTexts(history).contains("Rate"));
	}

	@Test
	public void formsCheckWhatIsMissingAndTheServerKeepsItsRules() throws Exception {
		// Built directly with the extras the type list would pass, skipping the earlier screens.
		ComplainAddActivity add = Robolectric.buildActivity(ComplainAddActivity.class, new Intent()
				.putExtra("COMPLAIN_TYPE_ID", "3").putExtra("COMPLAIN_TYPE_NAME", "Other")).setup().get();
		add.findViewById(R.id.tv_submit).performClick();
		// A missing description is refused with a toast before any request is made, so no wait is
		// needed here.
		assertEquals("请填写描述信息", TestSupport.toast());

		ServiceArea.Complaint c = filed(member, "Other", "No invoice");
		ComplainPingjiaActivity rate = Robolectric.buildActivity(ComplainPingjiaActivity.class,
				new Intent().putExtra("COMPLAIN_ID", c.id)).setup().get();
		TestSupport.tap(rate, "Submit");
		// Submitting without choosing solved or not solved is refused the same way.
		assertEquals("请选择是否已解决", TestSupport.toast());
		TestSupport.tap(rate, "Solved");
		TestSupport.tap(rate, "Submit");
		TestSupport.waitUntil(rate::isFinishing);
		// "Solved" is stored as "1". With nothing typed, feedbackContent stays null.
		assertEquals("1", c.feedbackResult);
		assertNull(c.feedbackContent);
		// A second rating of the same complaint is refused by the server with that message, and
		// the first result ("1") is kept.
		rate = Robolectric.buildActivity(ComplainPingjiaActivity.class, new Intent().putExtra("COMPLAIN_ID", c.id)).setup().get();
		TestSupport.tap(rate, "Not solved");
		TestSupport.tap(rate, "Submit");
		TestSupport.waitUntil(() -> "The complaint is rated already".equals(TestSupport.toast()));
		assertEquals("1", c.feedbackResult);

		ServiceArea.Complaint other = filed(BackendServer.get().store.addMember("", ""), "Other", "Someone else's");
		// A detail opened for another member's complaint gets "No such complaint" back and shows
		// no reply button.
		ComplainDetailActivity detail = Robolectric.buildActivity(ComplainDetailActivity.class,
				new Intent().putExtra("COMPLAIN_ID", other.id)).setup().get();
		TestSupport.waitUntil(() -> "No such complaint".equals(TestSupport.toast()));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_reply).getVisibility());

		// With the flag "N", the menu built afterwards hides the complaints row rl_tousu.
		AppSettings.getInstance().getUserInfo().setComplainShow("N");
		HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
		assertEquals(View.GONE, help.findViewById(R.id.rl_tousu).getVisibility());
	}
}
