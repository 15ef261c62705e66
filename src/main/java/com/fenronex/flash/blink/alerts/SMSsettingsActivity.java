package com.fenronex.flash.blink.alerts;

/**
 * The call settings screen, saving the SMS blink that SMSFlashReciever reads.
 */
public class SMSsettingsActivity extends CallSettingActivity {
	{
		onLengthKey = "isSMSOnLength";
		offLengthKey = "isSMSOffLength";
		noTimesKey = "isSMSNoTimes";
	}
}
