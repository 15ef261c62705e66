/*
 * Exercises the main screen through Robolectric. Launches restore the toggles from the
 * "flash_alert_pref" preferences, the master switch and the per-kind toggles write their flags and
 * notify the receivers, and the buttons open the settings screens, the app list, the help popup
 * and the exit screen. prefs() is shared with the other test classes, so every test reads the same
 * preferences file the app writes. The torch and home key tests check the camera release and the
 * process kill as Robolectric's shadows record them.
 */
package com.fenronex.flash.blink.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.fenronex.flash.blink.alerts.exit.ExitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The five flags the master switch writes together: all true when it turns on, all false when
	 * it turns off.
	 */
	static final String[] FLAGS = {"isMainToggleButton", "isCallToggleOn", "isSMSToggleOn",
			"isStatusbarToggleOn", "isApplicationFilteringToggleOn"};

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("flash_alert_pref", 0);
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * views are ready for clicks.
	 */
	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Intent lastBroadcast() {
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the latest intent is checked, since each click under test sends its broadcast after
		// any earlier ones.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void launchRestoresTogglesLoadsAdsAndAsksForARatingOnTheThirdLaunch() {
		// The saved master flag enables the per-kind toggles, and the saved SMS flag checks only
		// the SMS one.
		prefs().edit().putBoolean("isMainToggleButton", true).putBoolean("isSMSToggleOn", true).commit();
		MainActivity main = launch();
		assertTrue(main.smsToggleButton.isChecked() && main.smsToggleButton.isEnabled());
		assertFalse(main.callToggleButton.isChecked());
		assertEquals(View.VISIBLE, main.mainToggleButtonOn.getVisibility());
		assertEquals("Ad Loading...", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// AppRate counts launches in its own preferences, so the count carries across activity
		// instances: the first two launches show no dialog and the third does.
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		launch();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void masterSwitchWritesTheFlagsEnablesTheTogglesAndTellsTheCallReceiver() {
		prefs().edit().putBoolean("onServiceConnected", true).commit();
		MainActivity main = launch();
		assertFalse(main.callToggleButton.isEnabled());
		main.mainToggleButtonOff.performClick();
		for (String flag : FLAGS)
			assertTrue(flag, prefs().getBoolean(flag, false));
		assertTrue(main.applicationFilteringToggleButton.isEnabled());
		// With the service flag set, turning the master on also sets the two notification flags,
		// and its last broadcast names the call receiver class directly.
		assertEquals(CallFlashReceiver.class.getName(), lastBroadcast().getComponent().getClassName());

		main.mainToggleButtonOn.performClick();
		// A default of true here means each flag must be written as false.
		for (String flag : FLAGS)
			assertFalse(flag, prefs().getBoolean(flag, true));
		assertFalse(main.smsToggleButton.isEnabled());
	}

	@Test
	public void masterSwitchWithoutTheServiceLeavesTheNotificationFlagsOff() {
		// Without onServiceConnected, the master switch still turns on the call flag but does not
		// turn on the notification flag.
		launch().mainToggleButtonOff.performClick();
		assertTrue(prefs().getBoolean("isCallToggleOn", false));
		assertFalse(prefs().getBoolean("isStatusbarToggleOn", false));
	}

	@Test
	public void callAndSmsTogglesSaveTheirFlagAndBroadcastToTheirReceiver() {
		MainActivity main = launch();
		main.callToggleButton.performClick();
		assertTrue(prefs().getBoolean("isCallToggleOn", false));
		// The call toggle's broadcast is checked by its action, the SMS toggle's by its target
		// class.
		assertEquals("android.intent.action.PHONE_STATE", lastBroadcast().getAction());
		main.callToggleButton.performClick();
		assertFalse(prefs().getBoolean("isCallToggleOn", true));

		main.smsToggleButton.performClick();
		assertTrue(prefs().getBoolean("isSMSToggleOn", false));
		assertEquals(SMSFlashReciever.class.getName(), lastBroadcast().getComponent().getClassName());
	}

	@Test
	public void notificationTogglesNeedTheService() {
		MainActivity main = launch();
		main.statusbarToggleButton.performClick();
		assertEquals("Please Enable Notification Service first !", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
				shadowOf(main).getNextStartedActivity().getAction());
		main.applicationFilteringToggleButton.performClick();
		assertEquals("Please Enable Notification Service from Settings", ShadowToast.getTextOfLatestToast());
		// Neither refused click writes the statusbar flag at all.
		assertFalse(prefs().contains("isStatusbarToggleOn"));
	}

	@Test
	public void notificationTogglesWithTheServiceSetBothFlagsAndClearOnUncheck() {
		prefs().edit().putBoolean("onServiceConnected", true).commit();
		MainActivity main = launch();
		main.statusbarToggleButton.performClick();
		// Checking the statusbar toggle turns filtering on too, but unchecking it leaves filtering
		// on.
		assertTrue(prefs().getBoolean("isApplicationFilteringToggleOn", false));
		main.statusbarToggleButton.performClick();
		assertFalse(prefs().getBoolean("isStatusbarToggleOn", true));
		assertTrue(prefs().getBoolean("isApplicationFilteringToggleOn", false));

		CheckBox filter = main.applicationFilteringToggleButton;
		// CheckBox.performClick toggles the box before its listener runs, so checking it first
		// turns this click into an uncheck, which clears both flags; the next click checks it and
		// sets the statusbar flag again.
		filter.setChecked(true);
		filter.performClick();
		assertFalse(prefs().getBoolean("isApplicationFilteringToggleOn", true));
		assertFalse(prefs().getBoolean("isStatusbarToggleOn", true));
		filter.performClick();
		assertTrue(prefs().getBoolean("isStatusbarToggleOn", false));
	}

	@Test
	public void torchButtonTurnsTheTorchOnThenOff() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.iconbtn.performClick();
		// The first click opens the camera in torch mode; the second releases it and clears the
		// field, so the test keeps the old reference to check the release.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, main.cam.getParameters().getFlashMode());
		Camera cam = main.cam;
		main.iconbtn.performClick();
		assertNull(main.cam);
		assertTrue(shadowOf(cam).isReleased());

		main.iconbtn.performClick();
		cam = main.cam;
		// The camera opened by the third click must be released once back and the full teardown
		// have run; the test does not tell which of them releases it.
		main.onBackPressed();
		controller.pause().stop().destroy();
		assertTrue(shadowOf(cam).isReleased());
	}

	@Test
	public void helpPopupClosesWithItsButton() {
		launch().helpLinearLayout.performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.btn_close).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void buttonsOpenTheSettingsScreensAndTheAppList() {
		MainActivity main = launch();
		Object[][] routes = {{main.callSettingButton, CallSettingActivity.class},
				{main.smsSettingButton, SMSsettingsActivity.class},
				{main.applicationFilteringSettingButton, StatusbarSettingsActivity.class},
				{main.applicationButton, AllAppsListActivity.class},
				{main.aplicationFilteringLinearLayout, AllAppsListActivity.class}};
		// getNextStartedActivity removes the intent it returns, so each pass sees the activity
		// started by its own click.
		for (Object[] route : routes) {
			((View) route[0]).performClick();
			assertEquals(((Class<?>) route[1]).getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void backLeadsToTheExitScreenWhoseButtonsCloseOrReturn() {
		MainActivity main = launch();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		Intent exit = shadowOf(main).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

		// A fresh exit screen is built from the same intent for each of its two buttons.
		ExitActivity screen = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		screen.findViewById(R.id.backButton).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		screen.findViewById(R.id.exitButton).performClick();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void homeKeyEndsTheApp() {
		MainActivity main = launch();
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		ShadowLooper.idleMainLooper();
		// A "recentapps" reason does not end the activity; only "homekey" finishes it and kills
		// the process, which ShadowProcess records without ending the test run.
		assertFalse(main.isFinishing());
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
