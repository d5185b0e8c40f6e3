package com.quamevio.dejiaassistant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.quamevio.dejiaassistant.activity.GuideActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.Splash_LOGOScreen;
import com.quamevio.dejiaassistant.activity.ToolBarActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.util.StorageDirs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StartArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash screen, first-run guide, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageOpensTheMainScreen() {
		Activity splash = Robolectric.buildActivity(Splash_LOGOScreen.class).setup().get();
		TestSupport.idleFor(AppSettings.getInstance().getSplashKeepTime() * 1000L);
		Activity guide = TestSupport.startNext(splash);
		assertTrue(guide instanceof GuideActivity);

		View start = guide.findViewById(R.id.btn_guide);
		assertEquals(View.INVISIBLE, start.getVisibility());
		((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(3);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();

		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertTrue(AppSettings.getInstance().isEnterGuide());
	}

	@Test
	public void laterRunSkipsTheGuideWithTheSkipButton() {
		AppSettings.getInstance().setEnterGuide(true);
		ToolBarActivity splash = Robolectric.buildActivity(Splash_LOGOScreen.class).setup().get();
		splash.toolBarView.getBtnTitleRight().performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void secondRunShowsTheSplashPictureForTheTimeTheServerGave() throws Exception {
		Robolectric.buildActivity(Splash_LOGOScreen.class).setup();
		AppSettings settings = AppSettings.getInstance();
		TestSupport.waitUntil(() -> StorageDirs.getImageFile(settings.getSplashUrl()).exists());

		Activity splash = Robolectric.buildActivity(Splash_LOGOScreen.class).setup().get();
		ImageView logo = splash.findViewById(R.id.iv_logo);
		assertEquals(StorageDirs.getImageFile(settings.getSplashUrl()).getPath(),
				shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getCreatedFromPath());
		TestSupport.idleFor(StartArea.SPLASH_KEEP_TIME * 1000L - 100);
		assertFalse(splash.isFinishing());
		TestSupport.idleFor(100);
		assertTrue(splash.isFinishing());
	}
}
