package com.quamevio.dejiaassistant;

import android.app.Activity;

import com.quamevio.dejiaassistant.activity.Splash_LOGOScreen;
import com.quamevio.dejiaassistant.storage.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): opens the app from its launcher screen as a user would, with the
 * replacement server running, follows the start flow and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		TestSupport.freshServer();
		Activity screen = Robolectric.buildActivity(Splash_LOGOScreen.class).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName() + " " + TestSupport.visibleTexts(screen));
		TestSupport.idleFor(AppSettings.getInstance().getSplashKeepTime() * 1000L);
		Activity next;
		while ((next = TestSupport.startNext(screen)) != null) {
			screen = next;
		}
		System.out.println("screen: " + screen.getClass().getSimpleName() + " " + TestSupport.visibleTexts(screen));
	}
}
