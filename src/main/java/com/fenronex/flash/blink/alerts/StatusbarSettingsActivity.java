package com.fenronex.flash.blink.alerts;

/**
 * The call settings screen, saving the notification blink that AccessibilityDetectorActivity reads.
 */
public class StatusbarSettingsActivity extends CallSettingActivity {
	{
		onLengthKey = "isStatusbarOnLength";
		offLengthKey = "isStatusbarOffLength";
		noTimesKey = "isStatusbarNoTimes";
	}
}
