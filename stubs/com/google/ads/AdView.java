/*
 * Stand-in for the ad SDK's banner view. The ad service can't be had here: this is a plain grey
 * band that takes the banner's place and size and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setBackgroundColor(0xFFDDDDDD);
	}

	public void loadAd(AdRequest request) {
		// No ad service: the band stays plain
	}
}
