/*
 * Flashes the camera while an incoming call rings. On each phone-state broadcast it reads the call
 * toggle and the call blink settings from the shared preferences; these keys are separate from the
 * notification ones. When the toggle is on and the intent has extras, it registers a new
 * call-state listener with the telephony service. That listener blinks the flash on ringing and
 * unregisters itself on idle. The blink routine follows the same steps as the accessibility
 * service: open the camera, alternate off and torch modes noOfTimes, then release.
 */
package com.fenronex.flash.blink.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class CallFlashReceiver extends BroadcastReceiver {

	SharedPreferences settings;
	PhoneStateChangeListener phoneStateListener;
	String phoneNo = "";
	public static final String PREFS_NAME = "flash_alert_pref";
	static final String Phone_ACTION = "android.intent.action.PHONE_STATE";
	SharedPreferences.Editor editor;
	public static final String KEY_p_id = "flash_alert";
	int volume = 0;
	boolean entered = false;
	Camera camera = null;
	/**
	 * Kept for the listener and the blink routine, which run after onReceive has returned.
	 */
	Context mContext;
	Boolean isCallToggleOn, isFlashOn = true;
	int onLength, offLength, noOfTimes;

	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		isCallToggleOn = settings.getBoolean("isCallToggleOn", false);
		// When a key is unset the defaults are 100 ms on, 100 ms off and 4 blinks.
		onLength = settings.getInt("isCallOnLength", 100);
		offLength = settings.getInt("isCallOffLength", 100);
		noOfTimes = settings.getInt("isCallNoTimes", 4);
		Log.i("in callFlashReceiver ", "onReceive isCallToggleOn"
				+ " BroadcastReceiver");

		if (isCallToggleOn
				&& intent.getAction().equalsIgnoreCase(Phone_ACTION)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Log.i("in callFlashReceiver ", "callFlashReceiver"
						+ " BroadcastReceiver");

				// Each qualifying broadcast registers another listener instance; each instance
				// removes only itself when it sees the idle state.
				phoneStateListener = new PhoneStateChangeListener();
				TelephonyManager telephonyManager = ((TelephonyManager) context
						.getApplicationContext().getSystemService(
								Context.TELEPHONY_SERVICE));
				telephonyManager.listen(phoneStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);

			}
		}
	}

	/**
	 * Blocks the calling thread for noOfTimes times (offLength + onLength) ms; with the defaults,
	 * 4 times 200 = 800 ms.
	 */
	public void turnOnFlashLight() {
		PackageManager pm = mContext.getApplicationContext()
				.getPackageManager();
		Camera.Parameters p = null;

		// if camera is not instantiated yet
		if (camera == null) {
			try {
				camera = Camera.open();
				// p is only set when this call opens the camera; if the camera fails to open, the
				// error is logged and nothing below runs.
				p = camera.getParameters();

			} catch (RuntimeException e) {
				Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
			}
		}

		if (camera != null && p != null) {
			if (isFlashSupported(pm)) {
				// Odd i sets the torch off and even i sets it on, so each blink is off then on.
				// With noOfTimes 3, i runs 1 to 6, ending on at i = 6.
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
			if (camera != null) {
				Camera.Parameters p = camera.getParameters();
				if (p.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
					camera.stopPreview();

				}
			}
			if (camera != null) {

				camera.release();
				camera = null;

			}

			isFlashOn = false;
		}
	}

	private class PhoneStateChangeListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE:
				wasRinging = true;
				turnOffFlash();
				// The call is over, so this listener is removed; the next call's broadcast
				// registers a new one.
				((TelephonyManager) mContext.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
				break;

			// The whole blink sequence runs inside this callback, blocking its thread until the
			// last step ends.
			case TelephonyManager.CALL_STATE_RINGING:
				Log.d("DEBUG",
						"phoooooooooooooooooooooooooooooonnnnnnnnnnnnnnnnnnnnnnneeeeeeeeeeeeeeeeee"
								+ "  is ringing");
				wasRinging = true;
				turnOnFlashLight();

				break;

			// wasRinging is set true in every branch, so once any listener has handled a state,
			// this check finds it true.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!wasRinging) {
					turnOffFlash();

				}
				wasRinging = true;
				break;
			}

		}

	}

	/**
	 * Static, so one value is shared by every receiver and listener instance for the life of the
	 * process.
	 */
	public static boolean wasRinging = false;

}
