/*
 * Starts SplashActivity with the menu turned off, then finishes at once so Back never returns to
 * this screen.
 */
package fhm.lite.application.activity;

import android.content.Intent;
import android.os.Bundle;

public class LaunchActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setIsMenu(false);

		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		startActivity(intent);
		finish();
	}
}
