/*
 * Covers behaviour outside any single screen: the location service and how the main screen reports
 * its fix, links read by the scanner from the card bag, the stored install channel, and chat-image
 * downloads served by the local BackendServer. Each test starts from a fresh server with member 1
 * logged in. That member's server record is kept in a field, so tests can read what the server
 * stored for it. The scan helper drives one full scanner round trip, and the link test repeats it
 * three times.
 */
package com.quamevio.dejiaassistant.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.Gson;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.CardBagsActviity;
import com.quamevio.dejiaassistant.activity.FastPayActivity;
import com.quamevio.dejiaassistant.activity.GetCouponsActivity2;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.channel.ChannelUtil;
import com.quamevio.dejiaassistant.entity.AesBaseEntity;
import com.quamevio.dejiaassistant.entity.AesInfoEntity;
import com.quamevio.dejiaassistant.service.DbuyService;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ServerConfig;
import com.quamevio.dejiaassistant.util.DownloadQueue;
import com.quamevio.dejiaassistant.util.NetworkUtil;
import com.quamevio.dejiaassistant.util.SecureLinkHandler;
import com.quamevio.dejiaassistant.util.StorageDirs;
import com.quamevio.zxing.CaptureActivity;
import com.welvelix.im.eim.model.DownLoadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location reporting, scanned links, the install channel and chat-image downloads. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
	}

	@Test
	public void theLocationServiceStartedWithTheAppKeepsTheLatestFix() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Launching the application is expected to have already queued a start of DbuyService, so
		// the first started service is checked before the test creates one itself.
		assertEquals(DbuyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildService(DbuyService.class).create();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.17);
		shadowOf(locations).simulateLocation(fix);
		// Fixes arrive asynchronously. The test expects the fix's longitude to land in
		// ServerConfig.ratioHeight and its latitude in ratioWidth, and it waits on the longitude.
		TestSupport.waitUntil(() -> ServerConfig.ratioHeight == 120.17);
		assertEquals(30.25, ServerConfig.ratioWidth, 0);

		// the main screen reports the fix for the member logged in
		Robolectric.buildActivity(MainActivity.class).setup();
		// The member record holds the coordinates as strings, "30.25" and "120.17", so the asserts
		// compare text rather than doubles.
		TestSupport.waitUntil(() -> "30.25".equals(member.extra.get("latitude")));
		assertEquals("120.17", member.extra.get("longitude"));
	}

	/** Scans the text with the card bag's scan button and returns the screen the link opened */
	private static Intent scan(String text) {
		CardBagsActviity bag = Robolectric.buildActivity(CardBagsActviity.class,
				new Intent(RuntimeEnvironment.getApplication(), CardBagsActviity.class)).setup().get();
		// The title bar's right icon requests a scan for a result. Peeking leaves that request
		// queued, and its intent is kept to route the scanner's answer back against the same
		// request.
		bag.toolBarView.getIvTitleRight().performClick();
		Intent asked = shadowOf(bag).peekNextStartedActivityForResult().intent;
		CaptureActivity scanner = (CaptureActivity) TestSupport.startNext(bag);
		scanner.onScanned(text);
		// Hands the scanner's result code and data back to the bag. The helper then returns
		// whatever screen the bag opened in response, or null if it opened none.
		shadowOf(bag).receiveResult(asked, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return shadowOf(bag).getNextStartedActivity();
	}

	@Test
	public void openScannedLinksAPlainPageAndASecureCouponLink() throws Exception {
		// A plain http link opens FastPayActivity, with the scanned address passed as the "url"
		// extra.
		Intent page = scan("http://example.test/promo.html");
		assertEquals(FastPayActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://example.test/promo.html", page.getStringExtra("url"));

		// the link keys the home tab loads; a coupon code is "picture url,coupon no" under the link key
		MyApplication.getInstance().loadAesInfo();
		TestSupport.waitUntil(() -> AppSettings.getInstance().getAesInfo() != null);
		AesBaseEntity.AesBase base = new Gson().fromJson(AppSettings.getInstance().getAesBase(), AesBaseEntity.AesBase.class);
		AesInfoEntity.AesInfo info = new Gson().fromJson(AppSettings.getInstance().getAesInfo(), AesInfoEntity.AesInfo.class);
		// The stored link key is itself encrypted under the base key and IV. Once decrypted, it
		// splits at the comma into the key and IV used for link codes.
		String[] linkKey = SecureLinkHandler.getInstance().decrypt(info.secure_key_data, base.secure_key, base.iv_vector).split(",");
		String code = SecureLinkHandler.getInstance().encrypt("http://example.test/c.png,C778", linkKey[0], linkKey[1]);
		// The scanned text is the fixed prefix ending in djd=A001 followed by the encrypted code.
		// The bag decrypts it and splits it at the comma into picUrl and coupon_no.
		Intent coupon = scan("http://example.test/q?djd=A001" + code.trim());
		assertEquals(GetCouponsActivity2.class.getName(), coupon.getComponent().getClassName());
		assertEquals("C778", coupon.getStringExtra("coupon_no"));
		assertEquals("http://example.test/c.png", coupon.getStringExtra("picUrl"));

		// A suffix that does not decrypt opens no screen, so scan returns null.
		assertEquals(null, scan("http://example.test/q?djd=A001broken"));
	}

	@Test
	public void theChannelIsReadOnceAVersion() {
		Context app = RuntimeEnvironment.getApplication();
		// The first read gives the default channel. Once a value is saved, later reads return the
		// saved value instead.
		assertEquals("qn_1001_360", ChannelUtil.getChannel(app));
		ChannelUtil.saveChannel(app, "qn_2002");
		assertEquals("qn_2002", ChannelUtil.getChannel(app));
	}

	@Test
	public void chatImagesAreDownloadedIntoTheChatFolder() throws Exception {
		BackendServer server = BackendServer.get();
		// Serves a 4-byte body with content type image/png at that path.
		server.files.put("/files/chat/p1.png", new Object[]{"image/png", new byte[]{1, 2, 3, 4}});
		String url = "http://127.0.0.1:" + server.port() + BackendServer.PREFIX + "/files/chat/p1.png";
		// The download runs in the background, so the test polls for the target file, which
		// StorageDirs names from the URL.
		DownloadQueue.startDownload(new DownLoadInfo(url, 0));
		File file = StorageDirs.getChatImageFile(url);
		TestSupport.waitUntil(file::exists);
		assertEquals(4, file.length());
		// Once the download finishes, no file with the .tmp suffix, named from the same URL, is
		// left in the chat folder.
		assertTrue(!new File(StorageDirs.getChatImgDir(), NetworkUtil.urlToFileName(url) + ".tmp").exists());
	}
}
