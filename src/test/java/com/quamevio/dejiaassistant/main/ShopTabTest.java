/*
 * Robolectric tests of the main screen's home tab against a fresh backend. They check that the
 * recommended goods and posters loaded from the server show up and open ProductDetailActivity with
 * their goods codes. They check that the toolbar shows a log-in link when logged out and a cart
 * count after login. They also check that the scanner, opened from the toolbar, ignores a blank
 * picture and passes a scanned URL to FastPayActivity. qrCode renders a QR code into a bitmap that
 * the scanner can read.
 */
package com.quamevio.dejiaassistant.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.shop.ShopSteps;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.CarActivity;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.ProductDetailActivity;
import com.quamevio.dejiaassistant.view.ToolBarView;
import com.quamevio.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab: posters and recommended goods, the cart count, the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class ShopTabTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
	}

	@Test
	public void theHomeTabShowsPostersAndRecommendedGoodsThatOpenTheirProducts() throws Exception {
		MainActivity main = Main.open();
		// Waiting for a recommended goods name ensures the home data has arrived from the server.
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(main).contains("Ginseng tonic"));
		assertTrue(TestSupport.visibleTexts(main).containsAll(Arrays.asList("Popular goods", "Green tea gift box", "¥268.00")));

		TestSupport.tap(main, "Ginseng tonic");
		assertEquals("G1002", TestSupport.started(main, ProductDetailActivity.class).getStringExtra("goods_code"));

		// The poster's title and its image share a parent, so the image is found beside the title
		// text.
		View poster = (View) TestSupport.findText(main.getWindow().getDecorView(), "Green tea gift box").getParent();
		poster.findViewById(R.id.iv_image).performClick();
		Intent detail = TestSupport.started(main, ProductDetailActivity.class);
		assertEquals("G1001", detail.getStringExtra("goods_code"));
		assertEquals("1", detail.getStringExtra("goods_category"));
	}

	@Test
	public void aMemberSeesTheCountOfTheCartAndOthersALogInLink() throws Exception {
		MainActivity main = Main.open();
		ToolBarView bar = main.findViewById(R.id.bodyTool);
		// Logged out, the cart icon is hidden and the right tip offers logging in instead.
		assertEquals(View.GONE, bar.getIvTitleRight().getVisibility());
		assertEquals("Log in", bar.getTvTitleRightTip_3().getText().toString());
		bar.getTvTitleRightTip_3().performClick();
		TestSupport.started(main, LoginTypeSelectActivity.class);

		Store.Member member = TestSupport.loginAs("1");
		// Two different goods, each with quantity 1, so a count of 2 holds whether the badge
		// counts entries or items.
		ShopSteps.putInCart(member, "1", "G1001", "G1001-1", 1);
		ShopSteps.putInCart(member, "2", "G2001", "G2001-1", 1);
		// A new main screen is opened so the toolbar is built with the logged-in state.
		MainActivity later = Main.open();
		TextView count = ((ToolBarView) later.findViewById(R.id.bodyTool)).getTvTitleRightTip();
		TestSupport.waitUntil(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("2", count.getText().toString());
		((ToolBarView) later.findViewById(R.id.bodyTool)).getIvTitleRight().performClick();
		TestSupport.started(later, CarActivity.class);
	}

	@Test
	public void aScannedCodeOpensItsPage() throws Exception {
		TestSupport.loginAs("1");
		MainActivity main = Main.open();
		((ToolBarView) main.findViewById(R.id.bodyTool)).getIvTitleBack().performClick();
		Intent scan = TestSupport.started(main, CaptureActivity.class);
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();

		// A 200 by 200 picture of all-zero pixels holds no code, so the scanner stays open.
		scanner.scanPicture(Bitmap.createBitmap(new int[40000], 200, 200, Bitmap.Config.ARGB_8888));
		assertTrue(!scanner.isFinishing());
		// A readable code finishes the scanner and passes the decoded text as the url extra.
		scanner.scanPicture(qrCode("http://127.0.0.1/notice.html"));
		assertTrue(scanner.isFinishing());
		assertEquals("http://127.0.0.1/notice.html", TestSupport.started(main, FastPayActivity.class).getStringExtra("url"));
	}

	/** A picture of the QR code of the text */
	private static Bitmap qrCode(String text) throws Exception {
		// Encodes the text into a 200 by 200 module matrix and copies it row by row into an opaque
		// bitmap, black for set modules and white otherwise. Pixel index i maps to column i % 200
		// and row i / 200, the row-major order that createBitmap reads; for example, i = 201 is
		// column 1, row 1.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[200 * 200];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = code.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
		}
		return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
	}
}
