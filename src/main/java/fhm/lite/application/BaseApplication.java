/*
 * Sets the app-wide resize scale once at start-up from the screen's pixel size; scaleChange and
 * resizeBitmap later multiply sizes by it.
 */
package fhm.lite.application;

import android.app.Application;

/**
 * Base Application Class
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {

		// The scale uses the smaller of width/720 and height/1055, so a 1080x1920 screen gets 1.5.
		super.onCreate();

		// Set the resize scale
		FHMLiteApplication.setResizeScale(getResources().getDisplayMetrics().widthPixels, 
		                                  getResources().getDisplayMetrics().heightPixels);
	}
}
