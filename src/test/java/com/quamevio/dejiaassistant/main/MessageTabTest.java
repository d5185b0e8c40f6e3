/*
 * One Robolectric test of the main screen's message tab, run as member "1". It adds two system
 * messages to the server's MainState and stores unread counts under two category keys through
 * MsgCountDao. It then checks that the rows show those counts and only the latest system message,
 * and that clicking the system row opens SystemMessageActivity.
 */
package com.quamevio.dejiaassistant.main;

import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.SystemMessageActivity;
import com.welvelix.im.db.MsgCountDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;
import backend.MainState;
import backend.Store;

import static org.junit.Assert.assertTrue;

/** The message centre tab: a row per category with its unread count and its latest message. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
	}

	@Test
	public void theMessageCentreShowsUnreadCountsAndTheLatestSystemMessage() throws Exception {
		Store.Member member = TestSupport.loginAs("1");
		MainState state = server.store.get(MainState.class);
		// Both messages carry the same time; the test expects the one added last to be shown.
		for (String title : new String[]{"Old notice", "Maintenance tonight"}) {
			MainState.Message message = new MainState.Message();
			message.id = server.store.newId("M");
			message.memberNo = member.no;
			message.title = title;
			message.time = "2020-05-09 13:40:00";
			state.messages.add(message);
		}
		// The unread counts are written locally before the screen opens, so the rows can read them
		// at once.
		MsgCountDao.saveUnreadCount("xtxx", 2, null);
		MsgCountDao.saveUnreadCount("xwzx", 3, null);

		MainActivity main = Main.open();
		Main.tap(main, 1);
		ListView list = main.findViewById(R.id.list);
		// The system messages row sits at the end of the list, so the list is scrolled there
		// first.
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(main).contains("Maintenance tonight"));
		List<String> texts = TestSupport.visibleTexts(main);
		// "2" is the unread count stored for the system category.
		assertTrue(texts.containsAll(java.util.Arrays.asList("System messages", "05-09", "2")));
		assertTrue(!texts.contains("Old notice"));

		list.setSelection(0);
		// The count of 3 belongs to a row near the top.
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(main).contains("3"));

		list.setSelection(list.getCount() - 1);
		TestSupport.idleFor(100);
		// Clicks the last visible child at the last adapter position, which is the system messages
		// row.
		list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getCount() - 1, 5);
		TestSupport.started(main, SystemMessageActivity.class);
	}
}
