/*
 * Tests the blink settings screen and its SMS and notification subclasses. Moving a seek bar saves
 * its value under the screen's own key and updates its label. The test button blinks on a separate
 * thread behind a dialog. Leaving the screen clears the test button flag, and the home key ends
 * the app.
 */
package com.fenronex.flash.blink.alerts;

import static com.fenronex.flash.blink.alerts.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Each setProgress fires the screen's listener, which saves that value at once.
	 */
	static void setSliders(CallSettingActivity screen, int on, int off, int times) {
		screen.onSeekBar.setProgress(on);
		screen.offSeekBar.setProgress(off);
		screen.timesSeekBar.setProgress(times);
	}

	@Test
	public void callSlidersSaveAndLabelAndTheTestButtonBlinksBehindTheDialog() throws Exception {
		prefs().edit().putInt("isCallOnLength", 300).commit();
		CallSettingActivity screen = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
		assertEquals(300, screen.onSeekBar.getProgress());
		// No count was stored, so the label shows the default of 4.
		assertEquals("4 Times", screen.noTimesTextView.getText().toString());

		setSliders(screen, 500, 10, 2);
		assertEquals(500, prefs().getInt("isCallOnLength", -1));
		assertEquals(10, prefs().getInt("isCallOffLength", -1));
		assertEquals(2, prefs().getInt("isCallNoTimes", -1));
		assertEquals("10 ms", screen.offMSTextView.getText().toString());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// The blink takes about a second on its own thread; the main thread goes on at once.
		long start = System.currentTimeMillis();
		screen.testCallButton.performClick();
		// Advancing the main looper by 200 ms must not close the dialog, and the real-time check
		// shows the click did not block for the blink of about a second.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(System.currentTimeMillis() - start < 500);
		assertTrue(screen.customizeDialog.isShowing());
		assertEquals(5, BlinkTest.steps(5).size());
		// Idling without a time limit runs the main looper's remaining due work, after which the
		// dialog must be closed.
		ShadowLooper.idleMainLooper();
		assertFalse(screen.customizeDialog.isShowing());
	}

	@Test
	public void leavingTheCallSettingsScreenClearsTheTestButtonFlag() {
		prefs().edit().putBoolean("btnClickCall", true).commit();
		ActivityController<CallSettingActivity> screen = Robolectric.buildActivity(CallSettingActivity.class).setup();
		// Back clears the flag; it is then set again so that the teardown is checked on its own.
		screen.get().onBackPressed();
		assertFalse(prefs().getBoolean("btnClickCall", true));
		prefs().edit().putBoolean("btnClickCall", true).commit();
		screen.pause().stop().destroy();
		assertFalse(prefs().getBoolean("btnClickCall", true));
	}

	@Test
	public void smsAndNotificationScreensSaveTheirOwnKeys() {
		String[][] keys = {{"isSMSOnLength", "isSMSOffLength", "isSMSNoTimes"},
				{"isStatusbarOnLength", "isStatusbarOffLength", "isStatusbarNoTimes"}};
		List<Class<? extends CallSettingActivity>> screens = Arrays.asList(SMSsettingsActivity.class, StatusbarSettingsActivity.class);
		for (int s = 0; s < screens.size(); s++) {
			setSliders(Robolectric.buildActivity(screens.get(s)).setup().get(), 500, 600, 7);
			assertEquals(500, prefs().getInt(keys[s][0], -1));
			assertEquals(600, prefs().getInt(keys[s][1], -1));
			assertEquals(7, prefs().getInt(keys[s][2], -1));
		}
		// Neither subclass writes the call key, so their key fields replace the call keys rather
		// than adding to them.
		assertFalse(prefs().contains("isCallOnLength"));
	}

	@Test
	public void homeKeyEndsTheCallSettingsScreen() {
		CallSettingActivity screen = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		// The home key ends this screen and the process, as it does for the main screen.
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
