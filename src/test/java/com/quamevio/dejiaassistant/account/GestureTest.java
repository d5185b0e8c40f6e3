/*
 * Checks the gesture lock under Robolectric: it creates and changes a pattern, switches the lock
 * and its trail, and unlocks either by drawing or with the log-in password. All screens share one
 * pattern store held by the application and one settings singleton. As a result, a pattern saved
 * by the helper that creates it is seen by every screen built later in the same test. The unlock
 * screen opens on its own when a screen starts after the app was in the background for more than
 * five minutes. Five wrong patterns log the user out and disable the pad for about half a minute.
 */
package com.quamevio.dejiaassistant.account;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quamevio.dejiaassistant.R;
import com.quamevio.dejiaassistant.TestSupport;
import com.quamevio.dejiaassistant.activity.GesturePwdSettingActivity;
import com.quamevio.dejiaassistant.activity.LoginActivity;
import com.quamevio.dejiaassistant.activity.LoginTypeSelectActivity;
import com.quamevio.dejiaassistant.activity.MainActivity;
import com.quamevio.dejiaassistant.activity.MyApplication;
import com.quamevio.dejiaassistant.activity.NicknameEditActivity;
import com.quamevio.dejiaassistant.gesture.CreateGesturePasswordActivity;
import com.quamevio.dejiaassistant.gesture.GuideGesturePasswordActivity;
import com.quamevio.dejiaassistant.gesture.LockPatternUtils;
import com.quamevio.dejiaassistant.gesture.UnlockForChangeActivity;
import com.quamevio.dejiaassistant.gesture.UnlockGesturePasswordActivity;
import com.quamevio.dejiaassistant.storage.AppSettings;
import com.quamevio.dejiaassistant.view.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

import static com.quamevio.dejiaassistant.TestSupport.awaitNext;
import static com.quamevio.dejiaassistant.TestSupport.back;
import static com.quamevio.dejiaassistant.account.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gesture lock: create, change, switch it and its trail, unlock with it or with the password. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	private Store.Member member;
	/**
	 * The settings singleton holds the lock and trail switches, the log-in state and the
	 * background flag and time read by the assertions.
	 */
	private AppSettings settings;

	@Before
	public void setUp() {
		TestSupport.freshServer();
		// The member logged in here unlocks with "secret1" in the password test at the end.
		member = TestSupport.loginAs("1");
		settings = AppSettings.getInstance();
	}

	/**
	 * The store is fetched from the application each time, so a pattern saved by one screen is
	 * visible to every screen after it.
	 */
	private static LockPatternUtils store() {
		return MyApplication.getInstance().getLockPatternUtils();
	}

	private static LockPatternView pad(Activity a, int id) {
		return a.findViewById(id);
	}

	/** A saved pattern Z (0-1-2-4-6-7-8) with the lock on, as the create screen leaves it. */
	private void savedPattern() {
		Activity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
		draw(pad(create, R.id.gesturepwd_create_lockview), 0, 1, 2, 4, 6, 7, 8);
		// The first draw records the pattern and an identical second draw confirms it; a matching
		// pair closes the create screen.
		draw(pad(create, R.id.gesturepwd_create_lockview), 0, 1, 2, 4, 6, 7, 8);
		assertTrue(create.isFinishing());
	}

	@Test
	public void createsTheGestureFromTheSettingsThenChangesIt() throws Exception {
		ActivityController<GesturePwdSettingActivity> controller = Robolectric.buildActivity(GesturePwdSettingActivity.class).setup();
		Activity setting = controller.get();
		assertEquals("创建", ((TextView) setting.findViewById(R.id.tv_hint)).getText().toString());
		// Before any pattern exists, the row shows the create label and the lock switch cannot be
		// used.
		assertFalse(setting.findViewById(R.id.gesture_pwd).isEnabled());
		click(setting, R.id.rl_chang_pwd);
		Activity guide = awaitNext(setting);
		assertTrue(guide instanceof GuideGesturePasswordActivity);
		click(guide, R.id.btn_create_gesture);
		Activity create = awaitNext(guide);
		LockPatternView pad = pad(create, R.id.gesturepwd_create_lockview);
		// The first draw of five points only prompts for the confirming draw.
		draw(pad, 0, 3, 6, 7, 8);
		assertEquals("Draw the pattern again to confirm", ((TextView) create.findViewById(R.id.gesturepwd_create_text)).getText().toString());
		draw(pad, 0, 3, 6, 7, 8);
		assertTrue(create.isFinishing());
		assertTrue(settings.isOpenGesturePwd());

		// Pausing and resuming makes the settings screen refresh, so the row label changes to the
		// one for changing the pattern.
		controller.pause().resume();
		assertEquals("修改", ((TextView) setting.findViewById(R.id.tv_hint)).getText().toString());
		click(setting, R.id.rl_chang_pwd);
		// A change first asks for the old pattern; only a correct draw opens the create screen.
		Activity unlock = awaitNext(setting);
		assertTrue(unlock instanceof UnlockForChangeActivity);
		draw(pad(unlock, R.id.gesturepwd_unlock_lockview), 0, 3, 6, 7, 8);
		create = awaitNext(unlock);
		// The new pattern has four points and replaces the old one in the shared store.
		draw(pad(create, R.id.gesturepwd_create_lockview), 2, 4, 6, 7);
		draw(pad(create, R.id.gesturepwd_create_lockview), 2, 4, 6, 7);
		assertTrue(create.isFinishing());
		assertTrue(store().savedPatternExists());
	}

	@Test
	public void switchesTheLockAndItsTrailOnAndOff() {
		savedPattern();
		Activity setting = Robolectric.buildActivity(GesturePwdSettingActivity.class).setup().get();
		CompoundButton lock = setting.findViewById(R.id.gesture_pwd), trail = setting.findViewById(R.id.gesture_road);
		assertTrue(lock.isChecked() && trail.isChecked());
		// Turning the trail off leaves the lock itself on.
		trail.performClick();
		assertFalse(settings.isOpenGestureRoad());
		assertTrue(settings.isOpenGesturePwd());
		// With the lock off, the trail switch is disabled as well as the lock setting being
		// cleared.
		lock.performClick();
		assertFalse(settings.isOpenGesturePwd());
		assertFalse(trail.isEnabled());
		// Turning the lock back on restores the trail to enabled and checked, even though the
		// trail had been switched off before.
		lock.performClick();
		assertTrue(settings.isOpenGesturePwd() && settings.isOpenGestureRoad());
		assertTrue(trail.isEnabled() && trail.isChecked());
	}

	@Test
	public void afterFiveMinutesAwayTheGestureUnlocksTheApp() throws Exception {
		savedPattern();
		settings.setBackground(true);
		// 301000 ms is 301 s, one second past five minutes, so the next screen to start demands
		// the gesture.
		settings.setToBackgroundTime(System.currentTimeMillis() - 301000L);
		Activity screen = Robolectric.buildActivity(NicknameEditActivity.class).setup().get();
		Activity unlock = awaitNext(screen);
		assertTrue(unlock instanceof UnlockGesturePasswordActivity);
		// Three points do not match the saved seven, and the message counts 4 tries left out of
		// five.
		draw(pad(unlock, R.id.gesturepwd_unlock_lockview), 0, 1, 2);
		assertEquals("密码错误，还可以再输入4次", ((TextView) unlock.findViewById(R.id.gesturepwd_unlock_text)).getText().toString());
		// Two seconds of clock run before the correct pattern is drawn.
		TestSupport.idleFor(2000);
		draw(pad(unlock, R.id.gesturepwd_unlock_lockview), 0, 1, 2, 4, 6, 7, 8);
		assertTrue(unlock.isFinishing());
		// A correct pattern just closes the unlock screen and starts nothing new, which leaves the
		// covered screen in front.
		assertNull(shadowOf(unlock).getNextStartedActivity());
	}

	@Test
	public void aShortAbsenceAndMovesBetweenScreensDoNotLockTheAppLater() {
		savedPattern();
		ActivityController<NicknameEditActivity> first = Robolectric.buildActivity(NicknameEditActivity.class).setup();
		// Stopping the only screen marks the app as in the background.
		first.pause().stop();
		assertTrue(settings.isBackground());
		// back within five minutes, then another screen opens over the first
		first.restart().resume().pause();
		Robolectric.buildActivity(NicknameEditActivity.class).setup();
		// The first screen stops only after the second has started, so this counts as a move
		// between screens and not as leaving the app.
		first.stop();
		// five minutes of use later, a third screen opens
		settings.setToBackgroundTime(System.currentTimeMillis() - 301000L);
		Activity third = Robolectric.buildActivity(NicknameEditActivity.class).setup().get();
		// Even with a background time more than five minutes old, no unlock screen follows,
		// because the earlier return cleared the background state.
		assertNull(shadowOf(third).getNextStartedActivity());
	}

	@Test
	public void fiveWrongGesturesLogOutAndLockThePadForHalfAMinute() {
		savedPattern();
		Activity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
		LockPatternView pad = pad(unlock, R.id.gesturepwd_unlock_lockview);
		for (int i = 0; i < 5; i++) {
			// Five identical wrong draws in a row reach the limit on the fifth.
			draw(pad, 8, 7, 6);
		}
		assertEquals("你已连续5次输错手势，请重新登陆", TestSupport.toast());
		assertFalse(settings.isLoginState());
		assertFalse(store().savedPatternExists());
		assertEquals(LoginTypeSelectActivity.class.getName(),
				shadowOf(MyApplication.getInstance()).getNextStartedActivity().getComponent().getClassName());
		TestSupport.idleFor(2000);
		assertFalse(pad.isEnabled());
		TestSupport.idleFor(31000);
		// After 2 s the pad is still off; after 33 s in total, more than thirty, it accepts input
		// again.
		assertTrue(pad.isEnabled());
	}

	@Test
	public void theLogInPasswordUnlocksInsteadAndAsksForANewGesture() throws Exception {
		savedPattern();
		Activity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
		click(unlock, R.id.jump_loginAcy);
		Activity login = awaitNext(unlock);
		assertTrue(login instanceof LoginActivity);
		assertTrue(TestSupport.visibleTexts(login).contains("验证登陆密码"));
		type(login, R.id.etPassword, "secret1");
		click(login, R.id.btnLogin);
		TestSupport.waitUntil(login::isFinishing);
		// The verified log-in hands result code 448 to the unlock screen, and back delivers it
		// there.
		assertEquals(448, shadowOf(login).getResultCode());
		back(unlock, login);
		assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFirstLogin());
		// The unlock screen then opens the main screen with the first-login flag set and the
		// pattern store not initialized, so a new gesture is asked for.
		assertFalse(store().isInitialized());
	}
}
