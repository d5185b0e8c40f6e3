/*
 * Robolectric tests of the main screen's My tab, with member "1" logged in and given a nickname, a
 * level and a creation time. myTab opens tab 3 and waits until the nickname shows, which means the
 * profile has loaded. The tests cover the profile summary, the album, crop and upload path for the
 * avatar, and a pay password that is asked for once and then covers later rows. They also cover a
 * badge setting that survives a rebuilt settings singleton, and the micro mall row switching once
 * the server knows a shop.
 */
package com.quamevio.dejiaassistant.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.BindInfoActivity;
import com.quamevio.dejiaassistant.activity.ContractActivity;
import com.quamevio.dejiaassistant.activity.CreatMallActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.MyPerformanceActivity;
import com.quamevio.dejiaassistant.activity.WalletActivity;
import com.quamevio.dejiaassistant.dialog.PayPwdDialog;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.MainState;
import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab: the profile summary, the avatar, the pay-password areas, the micro mall, the other rows. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	private BackendServer server;
	private Store.Member me;

	@Before
	public void setUp() {
		server = TestSupport.freshServer();
		me = TestSupport.loginAs("1");
		me.nickName = "Lin";
		me.userLevelVal = "Gold";
		me.createTime = "2020-03-01 10:00:00";
	}

	/**
	 * The nickname set in setUp appearing is the sign that the profile response has reached the
	 * screen.
	 */
	private MainActivity myTab() throws Exception {
		MainActivity main = Main.open();
		Main.tap(main, 3);
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(main).contains("Lin"));
		return main;
	}

	@Test
	public void theMyTabShowsTheProfileSummary() throws Exception {
		MainActivity main = myTab();
		// The validity date the test expects is one year after the creation time set in setUp.
		TestSupport.waitUntil(() -> TestSupport.visibleTexts(main).contains("Membership valid until 2021-03-01"));
		assertTrue(TestSupport.visibleTexts(main).contains("ID:" + me.no));
		assertTrue(TestSupport.visibleTexts(main).contains("Gold"));
	}

	@Test
	public void aPictureFromTheAlbumBecomesTheAvatar() throws Exception {
		// With external storage reported as mounted, the avatar flow goes on to the album. A 40 by
		// 40 PNG in the app's files directory stands in as the album picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
		MainActivity main = myTab();

		main.findViewById(R.id.civ_head).performClick();
		TestSupport.tap(ShadowDialog.getLatestDialog(), "Choose from album");
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Feeds the pick result back with the picture's file URI, which leads the app to start the
		// crop screen.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// the crop screen writes the cropped picture where it is asked to
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Copying the original to the requested output makes the cropped file byte-equal to the
		// picture, so the upload can be compared exactly.
		Files.copy(picture.toPath(), new File(output.getPath()).toPath());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());

		TestSupport.waitUntil(() -> "头像设置成功".equals(TestSupport.toast()));
		MainState state = server.store.get(MainState.class);
		// The server keeps the uploaded bytes keyed by the member's new picture id, and the local
		// user info points at that same id.
		assertEquals(me.userPic, AppSettings.getInstance().getUserInfo().getHeadUri());
		assertArrayEquals(Files.readAllBytes(picture.toPath()), state.pictures.get(me.userPic));
	}

	@Test
	public void thePayPasswordOpensPerformanceAndThenWalletAndContractsWithoutAsking() throws Exception {
		MainActivity main = myTab();
		// Waiting for the countdown setting ensures the dictionary has loaded before the pay
		// password is checked.
		TestSupport.waitUntil(() -> "300".equals(AppSettings.getInstance().getPayPwCountdown()));
		main.findViewById(R.id.rl_my_performance).performClick();
		PayPwdDialog dialog = (PayPwdDialog) ShadowDialog.getLatestDialog();
		TestSupport.typePayPassword(dialog, "123456");
		TestSupport.waitUntil(() -> !dialog.isShowing());
		TestSupport.started(main, MyPerformanceActivity.class);

		main.findViewById(R.id.rl_wallet).performClick();
		TestSupport.started(main, WalletActivity.class);
		main.findViewById(R.id.rl_contract).performClick();
		TestSupport.started(main, ContractActivity.class);
		// Exactly one pay-password dialog was shown across all three rows.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PayPwdDialog).count());
	}

	@Test
	public void theActivityDataBadgeStaysGoneAfterTheAppStartsAgain() throws Exception {
		MainActivity main = myTab();
		main.findViewById(R.id.rl_data_commit).performClick();
		// a new process reads the settings back from their file
		Field instance = AppSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MainActivity again = myTab();
		assertEquals(View.GONE, again.findViewById(R.id.iv_data_commit_center).getVisibility());
	}

	@Test
	public void theMicroMallRowOpensCreationOrTheBoundShop() throws Exception {
		MainActivity main = myTab();
		// With no shop in the store, the row leads to creation and marks the mall row as clicked.
		View mall = main.findViewById(R.id.rl_creat_mall);
		mall.performClick();
		TestSupport.awaitStarted(main, CreatMallActivity.class);
		assertTrue(AppSettings.getInstance().isClickCreatMall());
		assertFalse(AppSettings.getInstance().isClickNew2());

		// Registering a shop with status "3" for this member switches the row to the bound shop's
		// screen. The shop id passed there is "S" followed by the member number.
		server.store.get(MainState.class).shops.put(me.no, "3");
		mall.performClick();
		Intent bound = TestSupport.awaitStarted(main, BindInfoActivity.class);
		assertEquals("S" + me.no, bound.getStringExtra("shopId"));
		assertEquals("3", bound.getStringExtra("shopStatus"));
	}
}
