/*
 * Runs the measuring screen: a black screen counts down from three once a second, then swaps to a
 * MeasureTouchView for the measurement. A daemon Timer drives the count, but every view change is
 * posted through mHandler to the UI thread. The touch view reports back through endMeasure, which
 * passes results to ResultActivity, or failedMeasure, which shows an error and returns to
 * TitleActivity. Leaving the screen before endMeasure finishes it.
 */
package fhm.lite.application.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import fhm.lite.application.R;
import fhm.lite.application.view.MeasureTouchView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MeasureActivity extends BaseActivity
{
	private final int COUNTDOWNTIMER = 3;
	private MeasureTouchView mTouchView = null;
	private TextView mCountDownView = null;
	private int mCountDownTimer = 0;
	private Timer mTimerObj = null;
	private Handler mHandler = new Handler();
	private boolean mIsFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setIsMenu(false);

		mIsFinish = false;

		// The hardware volume keys adjust the media stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// スリープさせない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		LinearLayout layout = new LinearLayout(getApplicationContext());
		layout.setBackgroundColor(Color.BLACK);
		layout.setGravity(Gravity.CENTER);
		setContentView(layout);

		// カウントダウンタイマー作成
		mCountDownTimer = COUNTDOWNTIMER;
		mCountDownView = new TextView(getApplicationContext());
		mCountDownView.setText(String.valueOf(COUNTDOWNTIMER));
		mCountDownView.setTextSize(32);
		mCountDownView.setTextColor(Color.WHITE);
		layout.addView(mCountDownView);

		mTouchView = new MeasureTouchView(getApplicationContext());
		// Gives the touch view a reference to this activity before it is shown; endMeasure clears
		// it again.
		mTouchView.mParentActivity = this;

		createTimer();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Only endMeasure sets mIsFinish, so pausing for any other reason abandons the
		// measurement.
		if (!mIsFinish)
		{
			// 終わっていなかったら終わらせる
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		Release();
		super.onDestroy();
	}

	private void createTimer()
	{
		// Passing true makes the timer thread a daemon, so it does not keep the process alive.
		mTimerObj = new Timer(true);
		// The check runs on the timer thread while the decrement runs on the UI thread. With
		// COUNTDOWNTIMER at 3, the first three ticks show 2, 1, 0, and the fourth tick shows the
		// touch view and stops the timer.
		mTimerObj.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (mCountDownTimer > 0)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mCountDownTimer--;
							mCountDownView.setText(String.valueOf(mCountDownTimer));
						}
					});
				}
				else
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// カウントダウン終わり
							setContentView(mTouchView);
							stopTimer();
						}
					});
				}
			}
		}, 1 * 1000, 1 * 1000);
	}

	private void stopTimer()
	{
		if (mTimerObj != null)
		{
			mTimerObj.cancel();
			mTimerObj = null;
		}
	}

	/**
	 * Passes the result list and contrast to ResultActivity under "result" and "contrast". Setting
	 * mIsFinish before finish keeps the following onPause from treating this as an abandoned
	 * measurement.
	 */
	public void endMeasure(ArrayList<Integer> result, int contrast)
	{
		mTouchView.mParentActivity = null;
		Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
		intent.putIntegerArrayListExtra("result", result);
		intent.putExtra("contrast", contrast);
		startActivity(intent);
		mIsFinish = true;
		finish();
	}

	/**
	 * Stops the countdown and posts the dialog through mHandler, so it can be called off the UI
	 * thread; once Release has nulled mHandler, nothing is shown.
	 */
	public void failedMeasure()
	{
		stopTimer();

		if (mHandler != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// アラートダイアログ
					new AlertDialog.Builder(MeasureActivity.this)
							.setTitle(getString(R.string.alert_title_error))
							.setMessage(getString(R.string.alert_message_error))
							.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// トップに戻る
									Intent intent = new Intent(getApplicationContext(), TitleActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}).create().show();
				}
			});
		}
	}

	/**
	 * Stopping the timer here ends any countdown still running when the activity is destroyed, so
	 * no tick posts to views that are gone.
	 */
	private void Release()
	{
		mTouchView = null;
		mCountDownView = null;
		stopTimer();
		mHandler = null;
	}
}
