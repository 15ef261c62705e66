/*
 * Stand-in for the Google Mobile Ads banner view, which no registry here serves: no ad is served,
 * nothing is drawn and nothing goes over the network. It only keeps the banner's place in a layout.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
