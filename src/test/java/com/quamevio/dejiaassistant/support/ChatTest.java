/*
 * Runs the customer-service chat screens under Robolectric against a real XMPP server. Before each
 * test, Chat.start brings the server up, registers the logged-in member and the "customer"
 * account, and signs that account in as the Agent. After each test, Chat.stop drops both
 * connections, so the next test's screens sign in again. Tests drive the department list and the
 * chat screen. They read what reaches the agent with next(action), which passes over packets with
 * other actions, and push replies with send, whose deptid, msgId, messagetype, chatId and
 * sessionid properties decide how the app shows them. Stored history is checked through
 * MessageDao.
 */
package com.quamevio.dejiaassistant.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.CustomServiceActivity;
import com.quamevio.dejiaassistant.activity.HelpAndFeedbackActivity;
import com.quamevio.dejiaassistant.activity.ImagePagerActivity;
import com.quamevio.dejiaassistant.activity.ServiceChatActivity;
import com.quamevio.dejiaassistant.entity.HxMsgEntity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.dejiaassistant.view.ChatListView;
import com.welvelix.im.db.MessageDao;
import com.welvelix.im.eim.model.IMMessage;
import com.welvelix.im.eim.chat.XmppConnectionManager;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chatting with customer service over XMPP: the departments, text, pictures both ways, ending a session. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Department ids as chat packets carry them in deptid; the product row and the bonus row talk
	 * to these two.
	 */
	static final String PRODUCTS = "154e8074896bceb34ba7de943c28ae5d", BONUS = "154f068f080db0fe9d9ce5347f9a3137";
	Store.Member member;
	Chat.Agent agent;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
		agent = Chat.start(member.no);
	}

	@After
	public void tearDown() throws Exception {
		Chat.stop(agent);
	}

	/**
	 * hxMsgEntity carries the goods a question is about; null opens the plain department list.
	 */
	private static ActivityController<CustomServiceActivity> departments(HxMsgEntity goods) {
		return Robolectric.buildActivity(CustomServiceActivity.class, new Intent().putExtra("hxMsgEntity", goods)).setup();
	}

	/** Taps the department on the list; its chat opens once the app is signed in to the chat server. */
	private static ServiceChatActivity open(Activity departments, int row) throws Exception {
		// The chat activity starts before the app's XMPP login ends, so the chat is returned only
		// once that connection is authenticated.
		departments.findViewById(row).performClick();
		ServiceChatActivity chat = (ServiceChatActivity) TestSupport.startNext(departments);
		TestSupport.waitUntil(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		return chat;
	}

	private static void send(ServiceChatActivity chat, String text) {
		((TextView) chat.findViewById(R.id.et_input_text)).setText(text);
		chat.findViewById(R.id.bt_send).performClick();
	}

	@Test
	public void chatWithTheProductDepartmentAndEndTheSession() throws Exception {
		HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
		TestSupport.tap(help, "Customer service");
		ServiceChatActivity chat = open(TestSupport.startNext(help), R.id.rl_serviece_products);
		assertTrue(TestSupport.visibleTexts(chat).contains("Product service"));
		send(chat, "Is the tea in stock?");
		// The first text opens a session: the app sends request_chat with the department, and then
		// the text as a chat packet.
		assertEquals(PRODUCTS, agent.next("request_chat").getProperty("deptid"));
		assertEquals("Is the tea in stock?", agent.next("chat").getBody());

		// new_chat from the agent hands over chatId C1 and sessionid S1; the stop button becomes
		// clickable, and the member's later packets carry both values.
		agent.send(member.no, PRODUCTS, "new_chat", "", "chatId", "C1", "sessionid", "S1");
		TestSupport.waitUntil(() -> chat.findViewById(R.id.view_session_stop).isClickable());
		agent.send(member.no, PRODUCTS, null, "Yes, 20 boxes", "msgId", "m1", "messagetype", "0");
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(chat).contains("Yes, 20 boxes"));
		send(chat, "Thanks");
		Message thanks = agent.next("chat");
		assertEquals("C1", thanks.getProperty("chatId"));
		assertEquals("S1", thanks.getProperty("sessionid"));

		// Ending asks for confirmation, then sends end_chat with the chatId and makes the stop
		// button unclickable again.
		chat.findViewById(R.id.view_session_stop).performClick();
		TestSupport.confirm();
		assertEquals("C1", agent.next("end_chat").getProperty("chatId"));
		TestSupport.waitUntil(() -> !chat.findViewById(R.id.view_session_stop).isClickable());
	}

	@Test
	public void askAboutAProductFromItsPage() throws Exception {
		// Opened from a product, the chat shows the send button at once; tapping it sends the
		// product's name and price joined by a space.
		HxMsgEntity goods = new HxMsgEntity("Green tea", "88.00", "Green tea", null, "", "G1", "1");
		ServiceChatActivity chat = open(departments(goods).get(), R.id.rl_serviece_products);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.bt_send).getVisibility());
		chat.findViewById(R.id.bt_send).performClick();
		Message question = agent.next("chat");
		assertEquals("Green tea 88.00", question.getBody());
		assertEquals(PRODUCTS, question.getProperty("deptid"));
	}

	@Test
	public void sendAPhotoAndReceiveOneThatIsDownloaded() throws Exception {
		// The photo pick and the image download below run with external storage reported as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceChatActivity chat = open(departments(null).get(), R.id.rl_serviece_products);
		chat.findViewById(R.id.iv_add).performClick();
		chat.findViewById(R.id.ll_select_pic).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
		// The gallery's answer is faked: select_result lists one file made by Steps.photo.
		shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(Steps.photo(chat, "cup.jpg")))));
		// A sent photo is a chat packet of messagetype 2 whose body is the uploaded file's URL;
		// the bytes 0xFF 0xD8, the JPEG start marker, show that the file reached the server.
		Message photo = agent.next("chat");
		assertEquals("2", photo.getProperty("messagetype"));
		try (InputStream in = new URL(photo.getBody()).openStream()) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}

		// The reply image is served by the backend from its files map as three bytes of image/png.
		String url = "http://127.0.0.1:" + BackendServer.get().port() + BackendServer.PREFIX + "/kf/reply1.png";
		BackendServer.get().files.put("/kf/reply1.png", new Object[]{"image/png", new byte[]{1, 2, 3}});
		agent.send(member.no, PRODUCTS, null, url, "msgId", "m2", "messagetype", "2");
		ListView list = chat.findViewById(R.id.listView);
		// The received image sits at position 2 once the list counts 3. Selecting it brings its
		// row on screen, and the download is awaited through the StorageDirs file for that URL,
		// which must hold the 3 bytes.
		TestSupport.waitUntil(() -> list.getCount() == 3);
		list.setSelection(2);
		File file = StorageDirs.getChatImageFile(url);
		TestSupport.waitUntil(file::exists);
		assertEquals(3, file.length());
		// getChildAt takes an index among the shown rows, so the first visible position is
		// subtracted. Tapping the image starts ImagePagerActivity at that URL's position.
		list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.iv_img).performClick();
		Intent pager = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(url, pager.getStringArrayListExtra("imgs").get(pager.getIntExtra("position", -1)));
	}

	@Test
	public void theToolbarClearsTheDepartmentsHistoryAndGoesBack() throws Exception {
		ServiceChatActivity chat = open(departments(null).get(), R.id.rl_serviece_products);
		// One history message is counted without header rows; Clear and its confirmation then
		// empty both the list and the department's stored messages.
		agent.send(member.no, PRODUCTS, null, "Welcome", "msgId", "h1", "messagetype", "0");
		ListView list = chat.findViewById(R.id.listView);
		TestSupport.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() == 1);
		TestSupport.tap(chat, "Clear");
		TestSupport.confirm();
		TestSupport.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() == 0);
		List<?>[] stored = new List<?>[1];
		// loadRecentMessages answers through a callback, so the one-cell array carries the result
		// out and the test waits until it is set.
		MessageDao.loadRecentMessages(PRODUCTS, 10, messages -> stored[0] = messages);
		TestSupport.waitUntil(() -> stored[0] != null);
		assertTrue(stored[0].isEmpty());
		TestSupport.tap(chat, "Back");
		assertTrue(chat.isFinishing());
	}

	@Test
	public void leavingTheChatRightAfterAskingForOlderMessagesIsSafe() throws Exception {
		// Twenty stored messages with increasing times; the chat first shows 15 of them, so a
		// refresh has older ones to load.
		for (int i = 0; i < 20; i++) {
			IMMessage old = new IMMessage();
			old.msgId = "o" + i;
			old.deptid = PRODUCTS;
			old.messagetype = "0";
			old.text = "Old " + i;
			old.time = String.valueOf(1700000000000L + i);
			MessageDao.saveIfNew(old, null);
		}
		ActivityController<ServiceChatActivity> chat = Robolectric.buildActivity(ServiceChatActivity.class,
				new Intent().putExtra("deptid", PRODUCTS).putExtra("title", "Product service")).setup();
		ChatListView list = chat.get().findViewById(R.id.listView);
		TestSupport.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() == 15);
		// The load of older messages is started and the activity destroyed at once; the test
		// passes if idling for 1000 ms afterwards raises nothing.
		list.refreshListener.onRefresh();
		chat.pause().stop().destroy();
		TestSupport.idleFor(1000);
	}

	@Test
	public void aDepartmentLinkMovesTheChatToThatDepartment() throws Exception {
		ServiceChatActivity chat = open(departments(null).get(), R.id.rl_serviece_products);
		// A messagetype 3 packet with todeptid shows its text as a link. Clicking the link's span
		// sends transfer, finishes this chat and starts the bonus department's chat, which sends
		// its own request_chat.
		agent.send(member.no, PRODUCTS, null, "Bonus desk", "msgId", "l1", "messagetype", "3", "todeptid", BONUS);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(chat).contains("Bonus desk"));
		TextView link = TestSupport.findText(chat.getWindow().getDecorView(), "Bonus desk");
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		assertEquals(BONUS, agent.next("transfer").getProperty("todeptid"));
		assertTrue(chat.isFinishing());
		ServiceChatActivity bonus = (ServiceChatActivity) TestSupport.startNext(chat);
		assertTrue(TestSupport.visibleTexts(bonus).contains("Bonus service"));
		assertEquals(BONUS, agent.next("request_chat").getProperty("deptid"));
	}

	@Test
	public void unreadMessagesShowOnTheirDepartmentUntilItsChatIsRead() throws Exception {
		ActivityController<CustomServiceActivity> departments = departments(null);
		CustomServiceActivity list = departments.get();
		// rl_serviece_other stays hidden for a member who is not a leader; after setLeader(true),
		// a newly built department list shows it.
		assertEquals(View.GONE, list.findViewById(R.id.rl_serviece_other).getVisibility());
		TestSupport.waitUntil(() -> XmppConnectionManager.getInstance().getConnection().isAuthenticated());
		// Two unread messages for the bonus department put 2 on its badge; once its chat shows
		// them, pausing and resuming the list hides the badge.
		agent.send(member.no, BONUS, null, "Your bonus is paid", "msgId", "b1", "messagetype", "0");
		agent.send(member.no, BONUS, null, "Any questions?", "msgId", "b2", "messagetype", "0");
		TextView badge = list.findViewById(R.id.tvTip2);
		TestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));

		ServiceChatActivity chat = open(list, R.id.rl_serviece_bonus);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(chat).containsAll(Arrays.asList("Your bonus is paid", "Any questions?")));
		departments.pause().resume();
		TestSupport.waitUntil(() -> badge.getVisibility() == View.GONE);

		AppSettings.getInstance().setLeader(true);
		assertEquals(View.VISIBLE, departments(null).get().findViewById(R.id.rl_serviece_other).getVisibility());
	}

	@Test
	public void aMessageThatFailedOfflineIsResentOnRequest() throws Exception {
		ServiceChatActivity chat = open(departments(null).get(), R.id.rl_serviece_products);
		// Cutting the app's connection makes the next send fail, which shows iv_load_fail on the
		// message's row; the null check covers the time before that row exists.
		XmppConnectionManager.getInstance().getConnection().disconnect();
		send(chat, "Hello?");
		TestSupport.waitUntil(() -> chat.findViewById(R.id.iv_load_fail) != null
				&& chat.findViewById(R.id.iv_load_fail).getVisibility() == View.VISIBLE);

		chat.finish();
		// A new chat signs in again and shows the stored failed message; tapping its fail icon and
		// confirming resends it, and the icon then goes.
		ServiceChatActivity again = open(departments(null).get(), R.id.rl_serviece_products);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(again).contains("Hello?"));
		again.findViewById(R.id.iv_load_fail).performClick();
		TestSupport.confirm();
		assertEquals("Hello?", agent.next("chat").getBody());
		TestSupport.waitUntil(() -> again.findViewById(R.id.iv_load_fail).getVisibility() != View.VISIBLE);
	}

	@Test
	public void theServiceIsRatedOnItsEvaluationCardWithBothRatings() throws Exception {
		ServiceChatActivity chat = open(departments(null).get(), R.id.rl_serviece_products);
		// A messagetype 6 packet shows an evaluation card for session S1, and Submit without
		// ratings is refused with a toast.
		agent.send(member.no, PRODUCTS, null, "", "msgId", "e1", "messagetype", "6", "sessionid", "S1");
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(chat).contains("Please rate this service"));
		TestSupport.tap(chat, "Submit");
		assertEquals("亲，您还未进行评分！", TestSupport.toast());

		// iv_1_04 and iv_2_05 set the two ratings to 4 and 5. They go out as param1 and param2 of
		// an evaluate packet with the card's msgId e1, after which the card's Submit disappears.
		chat.findViewById(R.id.iv_1_04).performClick();
		TestSupport.idleFor(100);
		chat.findViewById(R.id.iv_2_05).performClick();
		TestSupport.idleFor(100);
		TestSupport.tap(chat, "Submit");
		Message rating = agent.next("evaluate");
		assertArrayEquals(new Object[]{"4", "5", "e1"}, new Object[]{rating.getProperty("param1"), rating.getProperty("param2"),
				rating.getProperty("msgId")});
		TestSupport.waitUntil(() -> !TestSupport.visibleTexts(chat).contains("Submit"));
	}
}
