/*
 * Tests the identity-document form in two ways: a full submission reached from the security centre
 * with two camera photos, and a submission with empty fields that the screen refuses. The test
 * plays the camera itself: it writes a small JPEG to the file the capture intent names and then
 * delivers the result. Results are read from the screen, from the member's extra map and from the
 * pictures stored in the backend.
 */
package com.quamevio.dejiaassistant.money;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ArchivesCenterActivity;
import com.quamevio.dejiaassistant.activity.SafeCenterActivity;
import com.quamevio.dejiaassistant.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Identity documents: fill in the form with two photos, submit, see the review status. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {
	Store.Member member;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		member = TestSupport.loginAs("1");
		// The photo step writes into external storage, so storage is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Takes a photo for one side: the camera is a device, so the picture it would save is written to the file it was given. */
	private void photo(ArchivesCenterActivity archives, int addView) throws Exception {
		archives.findViewById(addView).performClick();
		TestSupport.tap(Money.dialog(), "Take a photo");
		ShadowActivity.IntentForResult camera;
		// Entries with request code -1 came from plain startActivity calls, so they are skipped
		// until the capture request appears.
		do {
			camera = shadowOf(archives).getNextStartedActivityForResult();
		} while (camera.requestCode == -1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app reads the picture from the output file, so the bitmap must be written there
		// before the result is delivered.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The data intent is null because a capture given EXTRA_OUTPUT returns its picture in that
		// file.
		shadowOf(archives).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void submitTheDocumentsFromTheSecurityCentreAndWaitForReview() throws Exception {
		// The modules are loaded and their reply awaited before the security centre opens.
		CommonUtils.loadModules();
		TestSupport.waitUntil(() -> Money.replied(240) > 0);
		SafeCenterActivity safe = Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
		TestSupport.waitUntil(() -> Money.replied(132) > 0);
		// The trailing space is part of the text the row shows, so the tap must match it exactly.
		TestSupport.tap(safe, "待认证 ");
		ArchivesCenterActivity archives = (ArchivesCenterActivity) TestSupport.startNext(safe);
		((TextView) archives.findViewById(R.id.et_name)).setText("Li Lei");
		((TextView) archives.findViewById(R.id.et_idcard)).setText("110101199001011234");
		photo(archives, R.id.iv_front_add);
		photo(archives, R.id.iv_back_add);
		// Both previews must be visible, meaning both photos were loaded, before the form is
		// submitted.
		TestSupport.waitUntil(() -> archives.findViewById(R.id.iv_front_img).getVisibility() == View.VISIBLE
				&& archives.findViewById(R.id.iv_back_img).getVisibility() == View.VISIBLE);

		archives.findViewById(R.id.bt_sub).performClick();
		TestSupport.waitUntil(() -> archives.findViewById(R.id.ll_wait).getVisibility() == View.VISIBLE);
		assertEquals("提交成功", TestSupport.toast());
		assertEquals(View.GONE, archives.findViewById(R.id.sv_fill_in).getVisibility());
		// "0" is the status the backend stores for a submission waiting for review.
		assertEquals("0", member.extra.get("archives_card_status"));
		assertEquals("110101199001011234", member.extra.get("card_no"));
		// The picture stored at index 1 for this member must hold bytes.
		assertTrue(Money.state().cardPics.get(member.no)[1].length > 0);
	}

	@Test
	public void emptyFieldsAreShownAndNothingIsSent() {
		// Status "-1" opens the form directly, without going through the security centre.
		ArchivesCenterActivity archives = Robolectric.buildActivity(ArchivesCenterActivity.class,
				new android.content.Intent().putExtra("archives_card_status", "-1")).setup().get();
		((TextView) archives.findViewById(R.id.et_idcard)).setText("1234");
		archives.findViewById(R.id.bt_sub).performClick();
		assertEquals("姓名不能为空", ((TextView) archives.findViewById(R.id.tv_error_tip_name)).getText().toString());
		assertEquals("请填写正确的证件号", ((TextView) archives.findViewById(R.id.tv_error_tip_idcard)).getText().toString());
		assertEquals("图片不能为空", ((TextView) archives.findViewById(R.id.tv_error_tip_img_front)).getText().toString());
		// The status stays null, so validation stopped the submission before anything reached the
		// backend.
		assertEquals(null, member.extra.get("archives_card_status"));
	}
}
