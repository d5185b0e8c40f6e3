/*
 * Drives the update check on the settings screen against a version record held in the test
 * server's store. Each test edits that record before calling check. check opens AppSetActivity,
 * taps the check row, and waits for either a new dialog or a toast. It returns the dialog, or null
 * when only a toast appeared. The cases covered are up to date, forced, optional, and a full
 * download followed by the install intent.
 */
package com.quamevio.dejiaassistant.settings;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.AppSetActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.AppUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.NewsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings -> check for an update: the server's answer, the update dialog, the download and the install intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private NewsArea.NewsState versions;

	@Before
	public void setUp() {
		// Keeps the server's version record so the tests can set the latest and minimum versions
		// it answers with.
		versions = TestSupport.freshServer().store.get(NewsArea.NewsState.class);
		TestSupport.loginAs("1");
	}

	private Dialog check() throws Exception {
		AppSetActivity screen = Robolectric.buildActivity(AppSetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppSetActivity.class)).setup().get();
		// The last dialog shown and a cleared toast act as a baseline: any different dialog, or
		// any toast, means the answer has been handled.
		Dialog before = ShadowDialog.getLatestDialog();
		ShadowToast.reset();
		screen.findViewById(R.id.view_check_update).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before || TestSupport.toast() != null);
		Dialog after = ShadowDialog.getLatestDialog();
		// Returns null when no new dialog appeared, which is the up-to-date case.
		return after == before ? null : after;
	}

	@Test
	public void downloadTheNewVersionOverMobileDataAfterAskingThenInstall() throws Exception {
		// A newer latest version brings the new-version dialog, with the server's tips as its
		// text.
		versions.latestVersion = "1.1";
		Dialog update = check();
		assertEquals("发现新版本", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(versions.tips, ((TextView) update.findViewById(R.id.tv_update_txt)).getText().toString());
		update.findViewById(R.id.tv_submit).performClick();

		// Choosing update first asks for confirmation about downloading over mobile data. The
		// right button agrees, and the progress bar then shows inside the update dialog.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定使用流量下载？", ((TextView) ask.findViewById(R.id.tv_dialog_content)).getText().toString());
		ask.findViewById(R.id.btn_choose_right).performClick();
		assertEquals(View.VISIBLE, update.findViewById(R.id.view_pb).getVisibility());

		TestSupport.waitUntil(() -> AppSettings.getInstance().getUpdateDownProgress() == 100);
		// The file name is downloadDir + "Dbuy_" + version + ".apk", for example Dbuy_1.1.apk. The
		// served file is 64 KB.
		File apk = new File(AppUpdater.downloadDir + "Dbuy_" + versions.latestVersion + ".apk");
		assertEquals(64 * 1024, apk.length());
		// On completion the app starts ACTION_VIEW with the APK MIME type, pointing at the
		// downloaded path.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void upToDateForcedAndOptionalAnswers() throws Exception {
		// With latest 1.0 no dialog appears, only the up-to-date toast.
		versions.latestVersion = "1.0";
		assertEquals(null, check());
		assertEquals("您已是最新版本", TestSupport.toast());

		versions.latestVersion = "1.2";
		// A minimum of 1.1 above 1.0 forces the update: the dialog title changes and the cancel
		// button is hidden.
		versions.minimumVersion = "1.1";
		Dialog forced = check();
		assertEquals("需要更新版本", ((TextView) forced.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, forced.findViewById(R.id.tv_cancle).getVisibility());

		// Lowering the minimum back to 1.0 makes the update optional again, and cancel dismisses
		// the dialog.
		versions.minimumVersion = "1.0";
		Dialog optional = check();
		optional.findViewById(R.id.tv_cancle).performClick();
		assertTrue(!optional.isShowing());
	}
}
