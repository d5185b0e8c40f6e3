/*
 * Robolectric tests of the settings screen run against a fresh in-process server with member "1"
 * logged in. open() builds the screen and waits for its cache-size text, then each test taps a
 * control and checks the stored settings, files or next activity.
 */
package com.quamevio.dejiaassistant.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.AboutActivity;
import com.quamevio.dejiaassistant.activity.AppSetActivity;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.storage.ModelEnginePrefs;
import com.quamevio.dejiaassistant.util.StorageDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My tab -> settings: log out, push switch, clear the cache, the version (About). */
@RunWith(RobolectricTestRunner.class)
public class AppSetTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
		TestSupport.loginAs("1");
	}

	/**
	 * The cache size is filled in after the screen starts, so a non-empty label means the screen
	 * is ready.
	 */
	private AppSetActivity open() throws Exception {
		AppSetActivity screen = Robolectric.buildActivity(AppSetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppSetActivity.class)).setup().get();
		TestSupport.waitUntil(() -> ((TextView) screen.findViewById(R.id.tv_cache)).length() > 0);
		return screen;
	}

	@Test
	public void logOutAfterConfirming() throws Exception {
		open().findViewById(R.id.tv_logout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("退出当前账号?", ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
		// The right-hand button confirms the logout.
		confirm.findViewById(R.id.btn_choose_right).performClick();

		// Logging out clears the login flag and the token.
		assertFalse(AppSettings.getInstance().isLoginState());
		assertNull(AppSettings.getInstance().getToken());
		// The next activity is read from the application's shadow, which records the start of the
		// login-type screen.
		assertEquals(LoginTypeSelectActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushSwitchIsRemembered() throws Exception {
		// Reads the stored value first so the test holds whichever way the switch starts.
		boolean before = AppSettings.getInstance().isOpenPush();
		open().findViewById(R.id.sb_receive_push).performClick();
		assertEquals(!before, AppSettings.getInstance().isOpenPush());
		// A second screen reads the same stored value, so its switch shows the toggled state.
		assertEquals(!before, ((android.widget.CompoundButton) open().findViewById(R.id.sb_receive_push)).isChecked());
	}

	@Test
	public void clearTheCacheShowsItsSizeThenNone() throws Exception {
		File image = new File(StorageDirs.getImageDir(), "a.jpg");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// 1536 bytes is 1.5 × 1024, shown as "1.50KB": kilobytes of 1024 bytes, two decimals.
			out.write(new byte[1536]);
		}
		AppSetActivity screen = open();
		TextView size = screen.findViewById(R.id.tv_cache);
		assertEquals("1.50KB", size.getText().toString());

		screen.findViewById(R.id.rl_clear_cache).performClick();
		TestSupport.confirm();
		TestSupport.waitUntil(() -> "无缓存".equals(size.getText().toString()));
		// Clearing the cache deletes the image file itself, not just the label.
		assertFalse(image.exists());
	}

	@Test
	public void aboutShowsTheVersionWhenTheModuleIsOn() throws Exception {
		// The About row is expected to show only once this model-engine setting has arrived, so
		// the test waits for it first.
		TestSupport.waitUntil(() -> !TextUtils.isEmpty(ModelEnginePrefs.getInstance().getSelfSetting016003()));
		AppSetActivity screen = open();
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.rl_about).getVisibility());
		screen.findViewById(R.id.rl_about).performClick();
		Activity about = TestSupport.startNext(screen);
		assertTrue(about instanceof AboutActivity);
		// The About screen shows the app version text "1.0".
		assertTrue(TestSupport.visibleTexts(about).contains("1.0"));
	}
}
