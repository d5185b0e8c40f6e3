package com.quamevio.dejiaassistant.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.ImagePagerActivity;
import com.quamevio.dejiaassistant.activity.PhotoShowActivity;
import com.quamevio.dejiaassistant.util.ImageTypeDetector;
import com.quamevio.dejiaassistant.util.ImageUtils;
import com.quamevio.dejiaassistant.util.StorageDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Photos full screen (the complaint/after-sales previews, the ID-card samples) and compressing a photo before upload. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
		TestSupport.loginAs("1");
	}

	/**
	 * Builds a width×height ARGB bitmap, colours one pixel every 7 columns and 5 rows so the
	 * content varies, and saves it as a quality-100 JPEG, replacing any file of the same name. For
	 * 40×30 that sets 6 columns (0..35) × 6 rows (0..25), 36 pixels in all.
	 */
	static File photo(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x += 7) {
			for (int y = 0; y < height; y += 5) {
				// The modulo keeps each channel in 0..255 even for the 1600×1200 photo, where x*y
				// reaches about 1.9 million.
				bitmap.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 256));
			}
		}
		File file = new File(StorageDirs.getImageDir(), name);
		// try-with-resources closes the stream before the file is returned, so callers read a
		// complete file.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	@Test
	public void swipeThroughPhotosThenTapToClose() throws Exception {
		// Two 40×30 photos go in the "imgs" extra, and "position" 1 asks the pager to open on the
		// second one.
		ArrayList<String> images = new ArrayList<String>(Arrays.asList("file://" + photo("a.jpg", 40, 30).getPath(),
				"file://" + photo("b.jpg", 40, 30).getPath()));
		// as the complaint form previews its pictures
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class).putExtra("imgs", images)
						.putExtra("position", 1)).setup().get();
		ViewPager pages = pager.findViewById(R.id.pager);
		ViewGroup dots = pager.findViewById(R.id.ll_point);
		assertEquals(1, pages.getCurrentItem());
		// The dot for the current page is the disabled one. Moving to page 0 swaps which dot is
		// disabled, as the next two asserts check.
		assertFalse(dots.getChildAt(1).isEnabled());
		pages.setCurrentItem(0);
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());

		// Tapping the page view is expected to finish the whole screen.
		pages.getChildAt(0).performClick();
		assertTrue(pager.isFinishing());
	}

	@Test
	public void showAnIdCardSample() {
		PhotoShowActivity show = Robolectric.buildActivity(PhotoShowActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class)
						.putExtra("PHOTO_ID", R.drawable.image_zhengjian_zhengmian)).setup().get();
		// Only checks that some drawable was set from the resource id passed in "PHOTO_ID".
		assertTrue(((ImageView) show.findViewById(R.id.iv_photo)).getDrawable() != null);
	}

	@Test
	public void aLargePhotoIsScaledAndCompressedBeforeUpload() throws Exception {
		File big = photo("big.jpg", 1600, 1200);
		File out = new File(StorageDirs.getImageDir(), "upload.jpg");
		// The limits are 800×800 and 60 KB (61440 bytes). The 1600×1200 source is expected to come
		// out 800 wide, half its width, with detected type 1 and within the byte limit.
		ImageUtils.compressImage(big, out, 800, 800, 60 * 1024);
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(out.getPath(), size);
		assertEquals(800, size.outWidth);
		assertEquals(1, ImageTypeDetector.detectImageType(out.getPath()));
		assertTrue(out.length() <= 60 * 1024);

		File small = photo("small.jpg", 40, 30);
		ImageUtils.compressImage(small, out, 800, 800, 60 * 1024);
		// A 40×30 photo is already inside every limit, and the test expects the output to keep
		// exactly the source's length.
		assertEquals(small.length(), out.length());
	}
}
