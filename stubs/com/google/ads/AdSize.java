/*
 * Stand-in for the ad SDK's AdSize: the banner's size, its height in dp turned into pixels for
 * the screen.
 */
package com.google.ads;

import android.content.Context;

public class AdSize {

	private final int mHeight;

	public AdSize(int width, int height) {
		mHeight = height;
	}

	public int getHeightInPixels(Context context) {
		return (int) (mHeight * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
