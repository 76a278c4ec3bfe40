/*
 * Shows a resized logo on a white background for three seconds, then opens the title screen if
 * consent is stored and the user policy screen if it is not, and finishes itself. The jump is a
 * Runnable posted on a Handler. A back press, destruction and the jump itself each remove that
 * callback, so a screen the user has left does not jump.
 */
package fhm.lite.application.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;

public class SplashActivity extends BaseActivity
{
	/** タイマー間隔(ms) */
	private final int TIMER_CNT = 3000;
	/** ページ遷移ハンドラ */
	private Handler mHandler = null;
	/** ページ遷移用スレッド */
	private Runnable mRun = null;
	/** Splash 表示画像用View */
	private ImageView mImageView = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setIsMenu(false);
		
		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		setContentView(layout);
		
		// The logo is resized by the application helper, and the view is sized to the resulting
		// bitmap and placed at scaled offsets of 104 and 354.
		Bitmap bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo));
		mImageView = new ImageView(getApplicationContext());
		mImageView.setImageBitmap(bm);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		params.setMargins(FHMLiteApplication.scaleChange(104), FHMLiteApplication.scaleChange(354), 0, 0);
		layout.addView(mImageView, params);
		
		mHandler = new Handler();
		mRun = new Runnable() {
			@Override
			public void run() {
				PageChange();
			}
		};
		
		mHandler.postDelayed(mRun, TIMER_CNT);
	}


	@Override
	protected void onDestroy()
	{
		// A screen destroyed before its delay ends leaves the jump to the one that replaces it.
		if ( mHandler != null && mRun != null ) {
			mHandler.removeCallbacks(mRun);
		}
		if ( mImageView != null ) {
			mImageView.setImageBitmap(null);
			mImageView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Removing the pending jump keeps it from opening the next screen after the user has
		// backed out.
		if ( mHandler != null && mRun != null ) {
			mHandler.removeCallbacks(mRun);
		}
		super.onBackPressed();
	}


	/**
	 * 遷移処理
	 */
	private void PageChange()
	{
		if ( mHandler != null && mRun != null ) {
			mHandler.removeCallbacks(mRun);
		}
		Intent intent;
		// Stored consent skips the policy screen, and finish() keeps the splash out of the back
		// stack.
		if ( FHMLiteApplication.loadConsent(getApplicationContext()) ) {
			intent = new Intent(getApplicationContext(), TitleActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), UserPolicyActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
