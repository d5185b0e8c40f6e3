/*
 * Robolectric tests of the news, search, user-guide and FAQ screens against a fresh in-process
 * server with member "1" logged in. The helpers open a screen, count a pull-to-refresh list's rows
 * without its header and footer, scroll to the top, fake a downward drag, and find and tap an
 * article inside the nested lists of release rows. Opened pages are checked by fetching the URL
 * their WebView last loaded and reading its text.
 */
package com.quamevio.dejiaassistant.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.NewsActivity;
import com.quamevio.dejiaassistant.activity.NewsSearchActivity;
import com.quamevio.dejiaassistant.activity.ProblemActivity;
import com.quamevio.dejiaassistant.activity.UserGuideActivity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToLoadingListView;
import com.quamevio.dejiaassistant.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Message tab -> news and activities, their search; My tab -> user guide; help -> FAQ. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
		TestSupport.loginAs("1");
	}

	/**
	 * Sets the target class on the caller's intent so its extras are kept, then runs the activity
	 * through setup().
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Taps the first article of the release row that shows the title (release rows hold nested lists) */
	static void tapArticle(ListView releases, int nestedId, String title) {
		// Only rows laid out on screen are searched, so callers scroll to the top first.
		for (int i = 0; i < releases.getChildCount(); i++) {
			ListView nested = releases.getChildAt(i).findViewById(nestedId);
			// Only the first article of each release row is compared, by exact text anywhere in
			// that row.
			if (nested != null && nested.getChildCount() > 0 && shows(nested.getChildAt(0), title)) {
				nested.performItemClick(nested.getChildAt(0), 0, 0);
				return;
			}
		}
		// Fails the test when no visible release row starts with the title.
		throw new AssertionError("no article " + title);
	}

	/** Adapter rows of a pull-to-refresh list (its indicators are a header and a footer row) */
	static int rows(ListView list) {
		// With 10 articles plus the header and footer rows the adapter counts 12, and this returns
		// 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		// Recurses through every child of a group; views that are neither text nor groups never
		// match.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static void toTop(ListView list) {
		// Scrolls up 500 px at a time until the list reaches its top, giving up after 50 steps.
		for (int i = 0; i < 50 && list.canScrollVertically(-1); i++) {
			list.scrollListBy(-500);
		}
	}

	static void pullDown(View view) {
		// A synthetic drag at x 10 from y 0 down to y 2000 within 100 ms, sent straight to the
		// view's touch handling.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	@Test
	public void readTheNewsPullForOlderOnesAndOpenOne() throws Exception {
		// as the message tab opens it
		NewsActivity news = open(NewsActivity.class, new Intent().putExtra("title", "新闻资讯"));
		PullToLoadingListView list = news.findViewById(R.id.lv_news);
		ListView releases = list.getRefreshableView();
		// The first load shows 10 articles.
		TestSupport.waitUntil(() -> rows(releases) == 10);
		toTop(releases);
		// The pull must start with the list at its top; the test expects it to add two more
		// articles, 10 to 12.
		pullDown(list);
		TestSupport.waitUntil(() -> rows(releases) == 12);
		toTop(releases);
		assertTrue(TestSupport.visibleTexts(news).contains("News 1"));

		tapArticle(releases, R.id.list, "News 1");
		Activity page = TestSupport.startNext(news);
		// An article opens in FastPayActivity's WebView.
		assertTrue(page instanceof FastPayActivity);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// Fetches the loaded page to check it is that article's content.
		assertTrue(read(url).contains("About news 1"));
	}

	@Test
	public void searchTheNews() throws Exception {
		// Category "1" limits the search to news.
		NewsSearchActivity search = open(NewsSearchActivity.class, new Intent().putExtra("category", "1"));
		ListView found = search.findViewById(R.id.lv);
		((TextView) search.findViewById(R.id.et_search)).setText("news 1");
		// The search runs as the text changes; "news 1" finds four articles, including News 10 but
		// not News 2.
		TestSupport.waitUntil(() -> found.getAdapter().getCount() == 4);
		List<String> texts = TestSupport.visibleTexts(search);
		assertTrue(texts.contains("News 10") && !texts.contains("News 2"));

		((TextView) search.findViewById(R.id.et_search)).setText("holiday");
		// A term that matches nothing empties the list, and the empty-state text appears.
		TestSupport.waitUntil(() -> found.getAdapter().getCount() == 0);
		assertEquals("暂无数据", ((TextView) search.findViewById(R.id.tv_empty_desc)).getText().toString());
	}

	@Test
	public void readTheUserGuide() throws Exception {
		UserGuideActivity guide = open(UserGuideActivity.class, new Intent());
		ListView releases = ((PullToLoadingListView) guide.findViewById(R.id.lv_news)).getRefreshableView();
		TestSupport.waitUntil(() -> rows(releases) == 10);
		toTop(releases);
		// Guide articles sit in nested lists with a different id than news rows.
		tapArticle(releases, R.id.list_view, "Guide 3");
		Activity page = TestSupport.startNext(guide);
		assertTrue(TestSupport.visibleTexts(page).contains("新手指引"));
		assertTrue(read(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()).contains("Guide 3"));
	}

	@Test
	public void readTheFaqPage() throws Exception {
		ProblemActivity faq = open(ProblemActivity.class, new Intent());
		WebView web = faq.findViewById(R.id.webView);
		// The FAQ page loads after the screen starts, so the test waits for a URL.
		TestSupport.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(read(shadowOf(web).getLastLoadedUrl()).contains("Questions and answers"));
		// Back on the FAQ screen finishes it.
		faq.onBackPressed();
		assertTrue(faq.isFinishing());
	}

	static String read(String url) throws Exception {
		// Opens the URL's stream and reads it whole as UTF-8 text through FileUtils;
		// try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			return FileUtils.readStream(in, "utf-8").toString();
		}
	}
}
