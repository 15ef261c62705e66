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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	static int blinkSteps() {
		return ShadowLog.getLogsForTag("-----").size();
	}

	static void setSliders(CallSettingActivity screen, int on, int off, int times) {
		screen.onSeekBar.setProgress(on);
		screen.offSeekBar.setProgress(off);
		screen.timesSeekBar.setProgress(times);
	}

	@Test
	public void callSlidersSaveAndLabelAndTheTestButtonBlinksBehindTheDialog() {
		prefs().edit().putInt("isCallOnLength", 300).commit();
		CallSettingActivity screen = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
		assertEquals(300, screen.onSeekBar.getProgress());
		assertEquals("4 Times", screen.noTimesTextView.getText().toString());

		setSliders(screen, 0, 10, 2);
		assertEquals(0, prefs().getInt("isCallOnLength", -1));
		assertEquals(10, prefs().getInt("isCallOffLength", -1));
		assertEquals(2, prefs().getInt("isCallNoTimes", -1));
		assertEquals("10 ms", screen.offMSTextView.getText().toString());

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		screen.testCallButton.performClick();
		assertTrue(screen.customizeDialog.isShowing());
		assertEquals(0, blinkSteps());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(5, blinkSteps());
		assertFalse(screen.customizeDialog.isShowing());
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
		assertFalse(prefs().contains("isCallOnLength"));
	}

	@Test
	public void homeKeyEndsTheCallSettingsScreen() {
		CallSettingActivity screen = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
