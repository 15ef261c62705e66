/*
 * Drives the call and SMS receivers, the notification service and the settings service through
 * Robolectric, and checks the blink each one produces by reading the log lines written under the
 * "-----" tag. setUp turns the flash feature on and gives every kind a two-blink pattern with zero
 * waits, so a blink ends quickly and logs the same five steps. Tests then change one setting to
 * show which keys a component reads. Each read of the log also clears it, so an empty result means
 * nothing blinked since the previous read.
 */
package com.fenronex.flash.blink.alerts;

import static com.fenronex.flash.blink.alerts.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The receivers and services that blink the flash, and the blink they share. */
@RunWith(RobolectricTestRunner.class)
public class BlinkTest {

	static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
	static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Without this feature the receivers show a toast and do not blink, as the no-flash test
		// checks.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Each kind blinks twice with no waits unless a test says otherwise.
		for (String kind : new String[] {"Call", "SMS", "Statusbar"})
			prefs().edit().putInt("is" + kind + "OnLength", 0).putInt("is" + kind + "OffLength", 0)
					.putInt("is" + kind + "NoTimes", 2).commit();
	}

	/** Waits up to 10 s for a blink on its own thread to log n steps, then takes the steps. */
	static List<String> steps(int n) throws InterruptedException {
		// Once the wait runs out, whatever was logged is returned anyway, so a short blink fails
		// on the caller's equality check rather than here.
		for (int wait = 0; wait < 1000 && ShadowLog.getLogsForTag("-----").size() < n; wait++)
			Thread.sleep(10);
		return steps();
	}

	static List<String> steps() {
		List<String> steps = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("-----"))
			steps.add(item.msg);
		ShadowLog.clear();
		return steps;
	}

	/**
	 * Two blinks log five steps in this order; a pattern with more or fewer blinks would not
	 * match.
	 */
	static final List<String> TWO_BLINKS = java.util.Arrays.asList(
			"1 flash off", "2 flash on", "3 flash off", "4 flash on", "4 flash off");

	void send(String action, boolean withExtras) {
		Intent intent = new Intent(action);
		// The phone state extra makes this a ringing broadcast; without it the intent carries no
		// extras, like the bare broadcast the toggles send, which the receivers ignore.
		if (withExtras)
			intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		app.sendBroadcast(intent);
		// Runs the queued receivers now, so their blink has happened before the test reads the
		// log.
		ShadowLooper.idleMainLooper();
	}

	void callState(int state) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(state, "123");
		ShadowLooper.idleMainLooper();
	}

	/** As on a device: the state changes, then its broadcast comes; the caller hangs up. */
	void ring() {
		callState(TelephonyManager.CALL_STATE_RINGING);
		send(PHONE_STATE, true);
		callState(TelephonyManager.CALL_STATE_IDLE);
	}

	@Test
	public void incomingCallBlinksTorchOffAndOnInTurnAndReleasesTheCameraForTheNextRing() {
		prefs().edit().putBoolean("isCallToggleOn", true).commit();
		ring();
		assertEquals(TWO_BLINKS, steps());
		// Every receiver instance registered for the phone state action must have let go of its
		// camera once the blink ended.
		for (Object receiver : shadowOf(app).getReceiversForIntent(new Intent(PHONE_STATE)))
			assertNull(((CallFlashReceiver) receiver).camera);
		// The first call's listener is gone, so the next ring blinks once, not twice.
		ring();
		assertEquals(TWO_BLINKS, steps());
	}

	@Test
	public void callReceiverIgnoresTheToggleBroadcastAndCallsWhileTheToggleIsOff() {
		ring();
		prefs().edit().putBoolean("isCallToggleOn", true).commit();
		// A broadcast with no extras, and then a ringing state with no broadcast after it, must
		// both leave the log empty even with the toggle on.
		send(PHONE_STATE, false);
		callState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(steps().isEmpty());
	}

	@Test
	public void withoutAFlashNothingBlinksAndAToastSaysSo() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		prefs().edit().putBoolean("isCallToggleOn", true).commit();
		ring();
		assertTrue(steps().isEmpty());
		assertEquals("Flash Light is not supported in your device!", ShadowToast.getTextOfLatestToast());
		for (Object receiver : shadowOf(app).getReceiversForIntent(new Intent(PHONE_STATE)))
			assertNull(((CallFlashReceiver) receiver).camera);
	}

	@Test
	public void incomingSmsBlinksWithTheSmsSettings() {
		// The call count of five only shows that the SMS receiver ignores it: the two blinks come
		// from isSMSNoTimes.
		prefs().edit().putBoolean("isSMSToggleOn", true).putInt("isCallNoTimes", 5).commit();
		send(SMS_RECEIVED, true);
		assertEquals(TWO_BLINKS, steps());
	}

	@Test
	public void smsReceiverIgnoresTheToggleBroadcastAndSmsWhileTheToggleIsOff() {
		send(SMS_RECEIVED, true);
		prefs().edit().putBoolean("isSMSToggleOn", true).commit();
		send(SMS_RECEIVED, false);
		assertTrue(steps().isEmpty());
	}

	@Test
	public void notificationOfAChosenAppBlinksOnlyWithBothTogglesOn() {
		AccessibilityDetectorActivity service = Robolectric.setupService(AccessibilityDetectorActivity.class);
		service.onServiceConnected();
		assertTrue(prefs().getBoolean("onServiceConnected", false));
		prefs().edit().putInt("size", 1).putString("valueOfPackageName0", "com.example.chat").commit();

		// An event from a package outside the filter and a focus event from a chosen package both
		// leave the log empty; only a notification event from a chosen package blinks.
		service.onAccessibilityEvent(notification("com.example.other"));
		AccessibilityEvent focus = notification("com.example.chat");
		focus.setEventType(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		service.onAccessibilityEvent(focus);
		assertTrue(steps().isEmpty());
		service.onAccessibilityEvent(notification("com.example.chat"));
		assertEquals(TWO_BLINKS, steps());

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		// With no flash the event leaves no camera open; its steps are not read here, so the empty
		// check below covers this event as well as the next one.
		service.onAccessibilityEvent(notification("com.example.chat"));
		assertNull(service.camera);

		prefs().edit().putBoolean("isApplicationFilteringToggleOn", false).commit();
		service.onAccessibilityEvent(notification("com.example.chat"));
		assertTrue(steps().isEmpty());
	}

	@Test
	public void unbindAndInterruptTurnTheServiceFlagsOff() {
		AccessibilityDetectorActivity service = Robolectric.setupService(AccessibilityDetectorActivity.class);
		service.onServiceConnected();
		service.onUnbind(new Intent());
		// A default of true makes these checks fail unless the flags were written as false, not
		// merely left unset.
		assertFalse(prefs().getBoolean("onServiceConnected", true));
		assertFalse(prefs().getBoolean("isStatusbarToggleOn", true));
		service.onServiceConnected();
		service.onInterrupt();
		assertFalse(prefs().getBoolean("isApplicationFilteringToggleOn", true));
	}

	static AccessibilityEvent notification(String packageName) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(packageName);
		return event;
	}

	@Test
	public void callSettingsServiceBlinksOnItsOwnThreadOnlyWhenTheTestButtonFlagIsSet() throws Exception {
		Robolectric.buildService(CallSettingsService.class).create().startCommand(0, 1);
		assertTrue(steps().isEmpty());
		prefs().edit().putBoolean("btnClickCall", true).putInt("isCallOnLength", 500)
				.putInt("isCallOffLength", 500).commit();
		long start = System.currentTimeMillis();
		// Two blinks with 500 ms on take at least a second, so returning in under 1000 ms shows
		// the blink runs on another thread; steps(5) then waits for its log.
		Robolectric.buildService(CallSettingsService.class).create().startCommand(0, 1);
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertEquals(TWO_BLINKS, steps(5));
	}

	@Test
	public void callSettingsServiceReleasesTheCameraWhenNothingBlinks() {
		// With zero blinks the service must leave no camera held, and so must a two-blink request
		// on a device without a flash.
		prefs().edit().putInt("isCallNoTimes", 0).commit();
		CallSettingsService service = Robolectric.buildService(CallSettingsService.class).create()
				.startCommand(0, 1).get();
		service.turnOnFlashLight();
		assertNull(service.camera);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		service.noOfTimes = 2;
		service.turnOnFlashLight();
		assertNull(service.camera);
	}
}
