/*
 * Stand-in for the Google Mobile Ads listener, which no registry here serves. The ad stand-ins
 * serve no ad, so nothing calls these.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}
}
