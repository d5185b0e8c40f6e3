/*
 * Drives the feedback screen under Robolectric. Typed text plus "提交" opens a dialog for picking a
 * feedback type, and the dialog's "Submit" sends it. The test then checks the toast, whether the
 * screen finished, and the entries recorded in the service area's feedback list.
 */
package com.quamevio.dejiaassistant.support;

import android.app.Dialog;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.FeedbackActivity;
import com.quamevio.dejiaassistant.activity.HelpAndFeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Sending feedback from the customer-service menu. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
	}

	@Test
	public void sendFeedbackOfAType() throws Exception {
		HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
		TestSupport.tap(help, "Feedback");
		FeedbackActivity feedback = (FeedbackActivity) TestSupport.startNext(help);
		((TextView) feedback.findViewById(R.id.et_send_content)).setText("  Please add dark mode ");
		TestSupport.tap(feedback, "提交");
		Dialog types = ShadowDialog.getLatestDialog();
		// Picking "服务" is recorded as type "1". The last assertion also shows that the text
		// reaches the server trimmed of its spaces.
		TestSupport.tap(types, "服务");
		TestSupport.tap(types, "Submit");
		TestSupport.waitUntil(feedback::isFinishing);
		assertEquals("提交成功！", TestSupport.toast());
		assertArrayEquals(new String[]{member.no, "1", "Please add dark mode"}, Steps.state().feedback.get(0));
	}

	@Test
	public void emptyFeedbackIsNotSentAndARefusalIsShown() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((TextView) feedback.findViewById(R.id.et_send_content)).setText("   ");
		TestSupport.tap(feedback, "提交");
		// Text that is only spaces never opens the type dialog, so nothing is sent.
		assertNull(ShadowDialog.getLatestDialog());

		// With every member removed, the server refuses the submit. The screen stays open with the
		// retry toast, and nothing is recorded.
		BackendServer.get().store.members.clear();
		((TextView) feedback.findViewById(R.id.et_send_content)).setText("Slow start");
		TestSupport.tap(feedback, "提交");
		TestSupport.tap(ShadowDialog.getLatestDialog(), "Submit");
		TestSupport.waitUntil(() -> "提交失败，请重试！".equals(TestSupport.toast()));
		assertFalse(feedback.isFinishing());
		assertEquals(0, Steps.state().feedback.size());
	}
}
