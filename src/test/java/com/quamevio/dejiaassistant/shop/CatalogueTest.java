/*
 * Walks the shop's browsing screens against the test server's catalogue: a category list, the
 * combo sets, product search, product detail and sharing. CartTest reuses two helpers from here.
 * list unwraps a pull-to-refresh view to its ListView, and product opens a detail screen and waits
 * for its price. Data arrives asynchronously, so most checks first wait for a known name among the
 * visible texts. The quick-typing test instead watches the server's request log, so both search
 * replies are pending before the screen's looper runs.
 */
package com.quamevio.dejiaassistant.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ProductDetailActivity;
import com.quamevio.dejiaassistant.activity.ProductSearchActivity;
import com.quamevio.dejiaassistant.activity.ProductsActivity;
import com.quamevio.dejiaassistant.activity.ProductsDetailActivity;
import com.quamevio.dejiaassistant.activity.ShopListActivity;
import com.quamevio.dejiaassistant.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the shop: a category, the combo sets, search, a product and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
		TestSupport.loginAs("1");
	}

	static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	@Test
	public void categoryListShowsItsGoodsAndOpensOne() throws Exception {
		// Category 2 lists fish oil and protein but not the honey jar, which belongs to category
		// 1.
		Activity shop = Robolectric.buildActivity(ShopListActivity.class, new Intent().putExtra("good_category", "2")).setup().get();
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(shop).contains("Fish oil capsules"));
		List<String> texts = TestSupport.visibleTexts(shop);
		assertTrue(texts.contains("Protein powder"));
		assertFalse(texts.contains("Honey jar"));

		// Position 2 opens G2002 and passes the category on as goods_category.
		list(shop, R.id.listView).performItemClick(null, 2, 0);
		Intent detail = shadowOf(shop).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("G2002", detail.getStringExtra("goods_code"));
		assertEquals("2", detail.getStringExtra("goods_category"));
	}

	@Test
	public void comboSetsOpenASetWithItsPriceAndStock() throws Exception {
		Activity sets = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(sets).contains("Tea lover set"));
		// Position 1 opens the set shown as Family health set, code C4001, priced 399 against 459,
		// with 10 in stock.
		list(sets, R.id.listView).performItemClick(null, 1, 0);
		Activity set = TestSupport.startNext(sets);
		assertTrue(set instanceof ProductsDetailActivity);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(set).contains("Family health set"));
		List<String> texts = TestSupport.visibleTexts(set);
		assertTrue(texts.contains("Price￥399.00"));
		assertTrue(texts.contains("Was￥459.00"));
		assertTrue(texts.contains("库存:10"));

		((EditText) set.findViewById(R.id.et_count)).setText("2");
		set.findViewById(R.id.tv_buy_now).performClick();
		Intent buy = shadowOf(set).getNextStartedActivity();
		assertEquals("C4001", buy.getStringExtra("combinedItemNo"));
		assertEquals("2", buy.getStringExtra("count"));
	}

	@Test
	public void searchShowsMatchesAndAnEmptyViewForNone() throws Exception {
		Activity search = Robolectric.buildActivity(ProductSearchActivity.class, new Intent().putExtra("goods_category", "1")).setup().get();
		EditText box = search.findViewById(R.id.et_search);
		// "HONEY" in capitals still finds Honey jar, while other category-1 goods such as the gift
		// box are left out.
		box.setText("HONEY");
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(search).contains("Honey jar"));
		assertFalse(TestSupport.visibleTexts(search).contains("Green tea gift box"));
		list(search, R.id.pullToRefreshListView).performItemClick(null, 1, 0);
		assertEquals("G1003", shadowOf(search).getNextStartedActivity().getStringExtra("goods_code"));

		// Protein is a category-2 product, so this category-1 search finds nothing and the empty
		// view replaces the list.
		box.setText("Protein");
		TestSupport.waitUntil(() -> search.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.pullToRefreshListView).getVisibility());
	}

	@Test
	public void quickTypingShowsOnlyTheLastKeywordsMatches() throws Exception {
		Activity search = Robolectric.buildActivity(ProductSearchActivity.class, new Intent().putExtra("goods_category", "1")).setup().get();
		EditText box = search.findViewById(R.id.et_search);
		// both keywords are answered, in the order typed, before either reply reaches the screen
		box.setText("G");
		answered(1);
		box.setText("Green");
		answered(2);
		ListView found = list(search, R.id.pullToRefreshListView);
		TestSupport.settle();
		// Only one row remains once header and footer rows are removed, which is the result for
		// "Green", the last keyword typed.
		assertEquals(1, found.getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
	}

	/** Waits, without running the screen's main looper, until the server has answered that many product searches */
	private static void answered(int searches) throws Exception {
		// Polls the server's request log every 10 ms until enough /goods_search requests have
		// arrived, then calls awaitQuiet before returning.
		while (BackendServer.get().received.stream().filter(r -> r.path.endsWith("/goods_search")).count() < searches) {
			Thread.sleep(10);
		}
		BackendServer.get().awaitQuiet();
	}

	static Activity product(String code, String category) throws Exception {
		Activity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("goods_code", code).putExtra("goods_category", category)).setup().get();
		// A non-empty price is the sign that the detail reply has been applied, and callers rely
		// on it before reading the screen.
		TestSupport.waitUntil(() -> ((android.widget.TextView) detail.findViewById(R.id.tv_price)).length() > 0);
		return detail;
	}

	@Test
	public void productShowsItsPricesPicturesAndGifts() throws Exception {
		Activity detail = product("G1001", "1");
		List<String> texts = TestSupport.visibleTexts(detail);
		assertTrue(texts.contains("Price￥128.00"));
		assertTrue(texts.contains("Was￥158.00"));
		assertTrue(texts.contains("PV 100.00"));
		// The picture pager must have at least one page.
		assertTrue(((com.quamevio.dejiaassistant.view.LoopViewPager) detail.findViewById(R.id.viewPager)).getAdapter().getCount() > 0);

		// The gift section starts hidden. Tapping view_gift reveals it, and the gift name is
		// checked after a 100 ms idle.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_gift).getVisibility());
		detail.findViewById(R.id.view_gift).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_gift).getVisibility());
		TestSupport.idleFor(100);
		assertTrue(TestSupport.visibleTexts(detail).contains("Tea cup"));
	}

	@Test
	public void shareSendsTheProductPageOfTheServer() throws Exception {
		Activity detail = product("G1002", "1");
		String[] text = new String[1];
		// the link arrives with its own reply; until then the share carries none
		TestSupport.waitUntil(() -> {
			// Each poll taps share again and reads the text inside the chooser's EXTRA_INTENT,
			// stopping once it contains a link.
			detail.findViewById(R.id.rl_share).performClick();
			Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			text[0] = send.getStringExtra(Intent.EXTRA_TEXT);
			return text[0].contains("http");
		});
		// The link runs from its first "http" to the end of the shared text.
		String url = text[0].substring(text[0].indexOf("http"));
		assertTrue(url.contains("goods_code=G1002"));
		// Fetches the page from the server and checks it names Ginseng tonic. The "\\A" delimiter
		// makes Scanner return the whole body as one token.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("Ginseng tonic"));
		}
	}
}
