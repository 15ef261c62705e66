package com.fenronex.flash.blink.alerts;

import android.content.Context;
import android.content.Intent;

/**
 * Blinks the flash for an incoming SMS when the SMS toggle is on, with CallFlashReceiver's blink.
 * The toggle's own broadcast carries no extras and does not blink.
 */
public class SMSFlashReciever extends CallFlashReceiver {

	static final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// Defaults are 100 ms on, 100 ms off and 4 blinks, as for calls.
		onLength = settings.getInt("isSMSOnLength", 100);
		offLength = settings.getInt("isSMSOffLength", 100);
		noOfTimes = settings.getInt("isSMSNoTimes", 4);

		if (settings.getBoolean("isSMSToggleOn", false)
				&& SMS_ACTION.equalsIgnoreCase(intent.getAction())
				&& intent.getExtras() != null) {
			turnOnFlashLight();
		}
	}
}
