/*
 * Blinks the camera flash when a notification comes from an app the user has picked. Each
 * accessibility event re-reads the shared preferences: the picked package list, two toggles, and
 * the blink lengths and count. The package list is stored as a count under "size" plus one entry
 * per index, written by the list adapter. Only a notification-state event from a listed package,
 * with both toggles on, reaches turnOnFlashLight, which opens the camera, alternates off and torch
 * modes, then releases it. Connecting the service stores both toggles as on; interrupt and unbind
 * store them as off.
 */
package com.fenronex.flash.blink.alerts;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import java.util.ArrayList;

public class AccessibilityDetectorActivity extends
		android.accessibilityservice.AccessibilityService {
	SharedPreferences settings;
	public static final String PREFS_NAME = "flash_alert_pref";
	SharedPreferences.Editor editor;
	public static final String KEY_p_id = "flash_alert";
	Camera camera = null;
	/**
	 * Rebuilt from the preferences on every event, so a change saved by the adapter takes effect
	 * on the next notification without restarting the service.
	 */
	ArrayList<String> appFilter = new ArrayList<String>();
	Context mContext;
	/**
	 * Blink step lengths in milliseconds and the number of blinks, reloaded from the preferences
	 * on every event.
	 */
	int onLength, offLength, noOfTimes;
	Boolean isApplicationFilteringToggleOn, isStatusbarToggleOn;
	Boolean isFlashOn = true;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		System.out.println("onAccessibilityEvent");
		settings = getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		appFilter = new ArrayList<String>();
		mContext = getApplicationContext();
		int size = settings.getInt("size", 0);
		if (size > 0) {
			for (int j = 0; j < size; j++) {
				// Only entries 0 to size-1 are read, so stored entries at higher indexes are
				// ignored, and a missing key yields the given default.
				appFilter.add(settings.getString("valueOfPackageName" + j,
						"abc"));
				Log.i("*appFilter*__", appFilter.get(j));
			}
		}

		isApplicationFilteringToggleOn = settings.getBoolean(
				"isApplicationFilteringToggleOn", false);
		// When a key is unset the defaults are 100 ms on, 100 ms off and 4 blinks.
		onLength = settings.getInt("isStatusbarOnLength", 100);
		offLength = settings.getInt("isStatusbarOffLength", 100);
		noOfTimes = settings.getInt("isStatusbarNoTimes", 4);
		isStatusbarToggleOn = settings.getBoolean("isStatusbarToggleOn", false);
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {

			// String.valueOf turns a null package name into the text "null", so the contains check
			// below always gets a string.
			final String packagename = String
					.valueOf(event.getPackageName());

			Log.d("~~~~~~~~~~~~", " package --- >" + packagename);

			// All three must hold; the toggles default to false when unset and are stored as true
			// by onServiceConnected.
			if (isApplicationFilteringToggleOn && isStatusbarToggleOn
					&& appFilter.contains(packagename))
				turnOnFlashLight();
		}
	}

	@Override
	public void onInterrupt() {
		// Stores the service as stopped and both alert toggles as off, so later events and other
		// readers of these keys see the alerts disabled.
		this.settings = getSharedPreferences(AccessibilityDetectorActivity.PREFS_NAME,
				Context.MODE_PRIVATE);
		this.editor = settings.edit();
		this.editor
				.putBoolean("onServiceConnected",
						false);
		this.editor.putBoolean("isStatusbarToggleOn", false);
		this.editor.putBoolean("isApplicationFilteringToggleOn", false);
		this.editor.commit();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Stores the same stopped state as onInterrupt before the framework unbinds.
		this.settings = getSharedPreferences(AccessibilityDetectorActivity.PREFS_NAME,
				Context.MODE_PRIVATE);
		this.editor = settings.edit();
		this.editor
				.putBoolean("onServiceConnected",
						false);
		this.editor.putBoolean("isStatusbarToggleOn", false);
		this.editor.putBoolean("isApplicationFilteringToggleOn", false);
		this.editor.commit();
		return super.onUnbind(intent);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void onServiceConnected() {
		super.onServiceConnected();
		System.out.println("onServiceConnected");
		this.settings = getSharedPreferences(AccessibilityDetectorActivity.PREFS_NAME,
				Context.MODE_PRIVATE);
		this.editor = settings.edit();
		this.editor
				.putBoolean("onServiceConnected",
						true);
		this.editor.putBoolean("isStatusbarToggleOn", true);
		this.editor.putBoolean("isApplicationFilteringToggleOn", true);
		this.editor.commit();
		// The info set here delivers only notification-state events, with no delay between them,
		// and generic feedback.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		info.notificationTimeout = 0;
		info.flags = AccessibilityServiceInfo.DEFAULT;

		setServiceInfo(info);
	}

	/**
	 * Blocks the calling thread for noOfTimes times (offLength + onLength) ms; with the defaults,
	 * 4 times 200 = 800 ms.
	 */
	public void turnOnFlashLight() {
		PackageManager pm = mContext.getPackageManager();
		Camera.Parameters p = null;

		// if camera is not instantiated yet
		if (camera == null) {
			try {
				camera = Camera.open();
				// p is only set when this call opens the camera, so if a camera were already held,
				// p stays null and nothing below runs.
				p = camera.getParameters();

			} catch (RuntimeException e) {
				Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
			}
		}
		if (camera != null && p != null) {
			if (isFlashSupported(pm)) {
				// Each blink is an off step then an on step: odd i sets the torch off, even i sets
				// it on. With noOfTimes 4, i runs 1 to 8 and ends on at i = 8.
				int flashToggles = this.noOfTimes * 2;
				for (int i = 1; i <= flashToggles; i++) {
					if (i % 2 == 0) {
						isFlashOn = true;
						p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(p);
						camera.startPreview();
						Log.i("-----", i + " flash on");

						try {
							Thread.sleep(this.onLength);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} else {
						p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(p);
						camera.stopPreview();

						Log.i("-----", i + " flash off");

						try {
							Thread.sleep(this.offLength);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					// On the last step the torch is set off if it is still on, and the camera is
					// released and nulled, so the release after the loop finds null.
					if (i == flashToggles) {

						if (camera != null) {
							p = camera.getParameters();

							// check if flash already on
							if (p.getFlashMode()
									.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
								p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
								camera.setParameters(p);
								camera.stopPreview();

							}
						}

						if (camera != null) {

							camera.release();
							camera = null;

						}
						Log.i("-----", i + " flash off");

					}
				}
			} else {
				Toast.makeText(mContext,
						"Flash Light is not supported in your device!",
						Toast.LENGTH_SHORT).show();
			}
			// Nothing blinked (no flash, or no blinks set): the camera opened above is released.
			if (camera != null) {
				camera.release();
				camera = null;
			}

		}
	}

	private boolean isFlashSupported(PackageManager pm) {
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			return true;
		}
		return false;
	}

	public void turnOffFlash() {
		if (isFlashOn && camera != null && false) {
			Camera.Parameters p = camera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			camera.stopPreview();
			isFlashOn = false;
		}
	}
}
