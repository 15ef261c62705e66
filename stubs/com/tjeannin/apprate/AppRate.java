/*
 * Small working replacement for the AppRate library, which no registry here serves. It counts the
 * launches and keeps the first launch's date in its own preferences; once both minimums are met
 * (and, unless allowed, the app has not crashed) it asks the user to rate the app. "Rate" opens the
 * market page of this package and "No thanks" end the prompts; "Later" starts the count again.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

public class AppRate implements DialogInterface.OnClickListener {

	private static final String PREFS_NAME = "apprate_prefs";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_DONT_SHOW = "dont_show_again";
	private static final String KEY_CRASHED = "app_has_crashed";

	private final Activity hostActivity;
	private final SharedPreferences preferences;
	private long minDaysUntilPrompt;
	private long minLaunchesUntilPrompt;
	private boolean showIfAppHasCrashed = true;

	public AppRate(Activity hostActivity) {
		this.hostActivity = hostActivity;
		preferences = hostActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
		this.minDaysUntilPrompt = minDaysUntilPrompt;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
		this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean showIfAppHasCrashed) {
		this.showIfAppHasCrashed = showIfAppHasCrashed;
		return this;
	}

	/** Counts this launch and shows the rating dialog when it is due. */
	public void init() {
		recordCrashes();
		if (preferences.getBoolean(KEY_DONT_SHOW, false)
				|| (!showIfAppHasCrashed && preferences.getBoolean(KEY_CRASHED, false))) {
			return;
		}
		long now = System.currentTimeMillis();
		long launches = preferences.getLong(KEY_LAUNCHES, 0) + 1;
		long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, now);
		preferences.edit().putLong(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).commit();
		if (launches >= minLaunchesUntilPrompt
				&& now - firstLaunch >= minDaysUntilPrompt * DateUtils.DAY_IN_MILLIS) {
			CharSequence appName = hostActivity.getApplicationInfo().loadLabel(hostActivity.getPackageManager());
			new AlertDialog.Builder(hostActivity)
					.setTitle("Rate " + appName)
					.setMessage("If you enjoy " + appName + ", please take a moment to rate it.")
					.setPositiveButton("Rate it", this)
					.setNeutralButton("Later", this)
					.setNegativeButton("No thanks", this)
					.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			preferences.edit().remove(KEY_LAUNCHES).remove(KEY_FIRST_LAUNCH).commit();
		} else {
			preferences.edit().putBoolean(KEY_DONT_SHOW, true).commit();
		}
		if (which == DialogInterface.BUTTON_POSITIVE) {
			hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + hostActivity.getPackageName())));
		}
		dialog.dismiss();
	}

	/** Notes an uncaught exception in the preferences, then hands it on. */
	private void recordCrashes() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof CrashRecorder) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(preferences, previous));
	}

	private static class CrashRecorder implements Thread.UncaughtExceptionHandler {
		private final SharedPreferences preferences;
		private final Thread.UncaughtExceptionHandler previous;

		CrashRecorder(SharedPreferences preferences, Thread.UncaughtExceptionHandler previous) {
			this.preferences = preferences;
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			preferences.edit().putBoolean(KEY_CRASHED, true).commit();
			if (previous != null) {
				previous.uncaughtException(thread, throwable);
			}
		}
	}
}
