/*
 * Runs a contrast test on a surface. Four arrow images sit on grey rectangles around the centre,
 * and one rectangle, the target, flickers. A 33 ms timer thread lowers the target's contrast over
 * time, moves between the measuring and answer states and redraws. Taps arrive on the UI thread
 * and are turned into one of four directions. Each answer shows a mark and may play a sound. After
 * five correct answers, the average of the recorded values is passed to
 * MeasureActivity.endMeasure. If the value stays at its floor for eight seconds, failedMeasure is
 * called instead. surfaceCreated starts the timer and surfaceDestroyed stops it.
 */
package fhm.lite.application.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;
import fhm.lite.application.activity.MeasureActivity;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MeasureTouchView extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * The timer is a daemon timer, and null means no timer is running. createTimer replaces it and
	 * stopTimer cancels it.
	 */
	private Timer mTimerObj = null;

	private static final int TOP = 0;
	private static final int LEFT = 1;
	private static final int BOTTOM = 2;
	private static final int RIGHT = 3;

	/**
	 * Indexed by TOP, LEFT, BOTTOM and RIGHT. The same indices are used for the rectangles,
	 * mFlicPos and mTouchDir.
	 */
	private Bitmap[] mImage = new Bitmap[4];

	// 開始コントラスト比
	private float mStartRGB;
	// 表示コントラスト比
	private float mNowRGB;
	// 正解時のコントラスト比の上昇量
	private float mRiseRGB;
	// 測定回数
	private int mTrialCount;
	// 正解時のコントラスト比の結果
	private ArrayList<Integer> mResultData;

	/**
	 * Index 0 to 3 of the flickering rectangle, which is the correct answer for the current round.
	 */
	private int mFlicPos;

	/**
	 * Increased on every tick. Its parity switches the target between its dark and light phases,
	 * so each phase lasts one frame.
	 */
	private int mFrameCount;

	// 正解回数ごとのコントラスト比減衰の割合
	private float m_rgb_val_traditional[] = new float[10];

	private int mScreenWidth, mScreenHeight;
	
	private final int STATE_MEASURE = 0;
	private final int STATE_ANSWER = 1;
	// 測定状態(0:測定 1:答え
	private int mMeasureState;
	/**
	 * Holds the start of the current fall while measuring, and the moment of the tap while the
	 * answer is shown.
	 */
	private long mTimeCount;
	// 制限時間
	private long mLimitTime;
	// タッチした向き(0:上 1:左 2:下 3:右)
	private int mTouchDir;

	/**
	 * Rebuilt on every tick, but drawn only when mDebugOutFlag is true.
	 */
	private String mDebugOut = null;
	private boolean mDebugOutFlag = false;
	
	public MeasureActivity mParentActivity = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Offset into the rows of DRAWABLE_ID, where +5 maps -5..5 to rows 0..10. At 0 the middle
	 * image set is used.
	 */
	private int mSizeAdjust = 0;
	
	private int mMeasureMode;
	
	private Bitmap mImageMaru;
	private Bitmap mImageBatu;

    public MeasureTouchView(Context context) {
        super(context);

        Resources r = getResources();

        int[][] DRAWABLE_ID = {
        		// -5, 最小
        		{
        			R.drawable.top_m5,
        			R.drawable.left_m5,
        			R.drawable.bottom_m5,
        			R.drawable.right_m5
        		},
        		// -4
        		{
        			R.drawable.top_m4,
        			R.drawable.left_m4,
        			R.drawable.bottom_m4,
        			R.drawable.right_m4
        		},
        		// -3
        		{
        			R.drawable.top_m3,
        			R.drawable.left_m3,
        			R.drawable.bottom_m3,
        			R.drawable.right_m3
        		},
        		// -2
        		{
        			R.drawable.top_m2,
        			R.drawable.left_m2,
        			R.drawable.bottom_m2,
        			R.drawable.right_m2
        		},
        		// -1
        		{
        			R.drawable.top_m1,
        			R.drawable.left_m1,
        			R.drawable.bottom_m1,
        			R.drawable.right_m1
        		},
        		// 0
        		{
        			R.drawable.top,
        			R.drawable.left,
        			R.drawable.bottom,
        			R.drawable.right
        		},
        		// 1
        		{
        			R.drawable.top_p1,
        			R.drawable.left_p1,
        			R.drawable.bottom_p1,
        			R.drawable.right_p1
        		},
        		// 2
        		{
        			R.drawable.top_p2,
        			R.drawable.left_p2,
        			R.drawable.bottom_p2,
        			R.drawable.right_p2
        		},
        		// 3
        		{
        			R.drawable.top_p3,
        			R.drawable.left_p3,
        			R.drawable.bottom_p3,
        			R.drawable.right_p3
        		},
        		// 4
        		{
        			R.drawable.top_p4,
        			R.drawable.left_p4,
        			R.drawable.bottom_p4,
        			R.drawable.right_p4
        		},
        		// 5, 最大
        		{
        			R.drawable.top_p5,
        			R.drawable.left_p5,
        			R.drawable.bottom_p5,
        			R.drawable.right_p5
        		}
        	};

        // 画面サイズ別の画像の表示
        mImage[TOP] = BitmapFactory.decodeResource(r, DRAWABLE_ID[mSizeAdjust+5][TOP]);
        mImage[LEFT] = BitmapFactory.decodeResource(r, DRAWABLE_ID[mSizeAdjust+5][LEFT]);
        mImage[BOTTOM] = BitmapFactory.decodeResource(r, DRAWABLE_ID[mSizeAdjust+5][BOTTOM]);
        mImage[RIGHT] = BitmapFactory.decodeResource(r, DRAWABLE_ID[mSizeAdjust+5][RIGHT]);
        
        mImageMaru = BitmapFactory.decodeResource(r, R.drawable.maru);
        mImageBatu = BitmapFactory.decodeResource(r, R.drawable.batu);
        
        mFrameCount = 0;

        // State is set before the callback is registered, so the first redraw in surfaceCreated
        // sees a valid round.
        setMeasureParamater();

        getHolder().addCallback(this);
    }

	// 測定前の初期化
	private void setMeasureParamater() {
        // 開始コントラスト比
        mStartRGB = FHMLiteApplication.getStartContrast(getContext());
		// 正解時のコントラスト比の上昇量
		mRiseRGB = 8.0f;
		// 測定回数
		mTrialCount = 5;
		// 表示コントラスト比
		mNowRGB = mStartRGB;
		mResultData = new ArrayList<Integer>();
		mMeasureState = STATE_MEASURE;
		// 点滅位置
		mFlicPos = getDir();
		mLimitTime = 0;
		mTimeCount = System.currentTimeMillis();

		for (int c = 0; c < 10; c++) {
			m_rgb_val_traditional[c] = 1.0f;
		}
	}

	// 33ｍsec周期のタイマー作成
	private void createTimer() {
		// Stopping first means repeated surface creation never leaves two timers ticking.
		stopTimer();
		mTimerObj = new Timer(true);
		mTimerObj.schedule(new TimerTask() {
			// Runs on the timer's background thread, while onTouchEvent changes the same fields on
			// the UI thread.
			public void run() {
				mFrameCount++;
				if (mMeasureState == STATE_MEASURE) {
					downRGB(); // コントラスト比を決めて減衰
				} else if (mMeasureState == STATE_ANSWER) {
					waitAnswer();
				}

				redraw();
			}
		}, 33, 33);
	}

	/**
	 * repeatタイマーを消します
	 */
	private void stopTimer() {
		if (mTimerObj != null) {
			mTimerObj.cancel();
			mTimerObj = null;
		}
	}

	/**
	 * 表示を更新します
	 */
	private void redraw() {
		SurfaceHolder h = getHolder();
		Canvas c = null;
		try {
			c = h.lockCanvas();
			// lockCanvas can return null while the surface is unavailable. The finally block posts
			// only a canvas that was actually locked.
			if (c == null) return;
			c.drawColor(Color.BLACK);

			if (mMeasureState == STATE_MEASURE) {
				// On even frames the target is drawn at mNowRGB; on odd frames it matches the
				// other rectangles.
				drawFlicker(c, (mFrameCount & 1) == 0);
			} else if (mMeasureState == STATE_ANSWER) {
				drawAnswer(c);
			}

			if (mDebugOut != null && mDebugOutFlag) {
				Paint p = new Paint();
				p.setColor(Color.WHITE);
				p.setTextSize(18);
				c.drawText(mDebugOut, 10, 50, p);
			}
		} finally {
			if (c != null) {
				h.unlockCanvasAndPost(c);
			}
		}
	}

	private void downRGB() {
		long now = System.currentTimeMillis();
		long t = now - mTimeCount;
		float t2 = (float) t / 1000;
		// The fall is factor × elapsed seconds. With a factor of 1.0 and a start of 200, after 2.5
		// s down is 2.5 and the shown value is 197.5. The index is the number of correct answers
		// so far, which stays below 5 here.
		float down = m_rgb_val_traditional[mResultData.size()] / 1.0f * t2;
		mNowRGB = mStartRGB - down;
		// The value is clamped at 129. The first tick at the floor records mLimitTime, and ticks
		// from eight seconds later end the test through limitOver.
		if (mNowRGB < 129) { // 下がりきったら
			mNowRGB = 129;
			if (mLimitTime == 0) mLimitTime = now;
			else {
				if (now-mLimitTime >= 8*1000) {
					// 制限時間オーバー
					limitOver();
				}
			}
		}
		
		mDebugOut = String.format("down %f,t %d, now %.0f", down, t, mNowRGB);
	}

	/**
	 * 四角形を描画します
	 * 
	 * @param on
	 *            trueなら濃い方
	 */
	private void drawFlicker(Canvas canvas, boolean on) {
		int sw = getWidth();
		int sh = getHeight();

		// The value is clamped to the valid colour channel range 0..255.
		int rgb = (int) mNowRGB;
		if (rgb < 0) rgb = 0;
		if (rgb > 255) rgb = 255;

		Paint paint = new Paint();

		// Every rectangle size comes from the TOP image: TOP and BOTTOM are long×short, LEFT and
		// RIGHT are short×long. Example: a 100×40 image on a 480×800 view gives sp=24 and a TOP
		// rectangle at x 190..290, y 336..376.
		float len_long = mImage[TOP].getWidth();
		float len_short = mImage[TOP].getHeight();
		float x, y, w = 0, h = 0;
		
		RectF[] frect = new RectF[4];
		// 上向き、左向き、下向き、右向きの矩形の設定
		float sp = len_short * 0.6f;
		for (int i = 0; i < 4; i++) {
			x = sw / 2f;
			y = sh / 2f;

			switch (i) {
			case TOP:
				x -= len_long / 2f;
				y -= len_short + sp;
				w = len_long;
				h = len_short;
				break;
			case LEFT:
				x -= len_short + sp;
				y -= len_long / 2f;
				w = len_short;
				h = len_long;
				break;
			case BOTTOM:
				x -= len_long / 2f;
				y += sp;
				w = len_long;
				h = len_short;
				break;
			case RIGHT:
				x += sp;
				y -= len_long / 2f;
				w = len_short;
				h = len_long;
				break;
			}
			
			frect[i] = new RectF(x, y, x + w, y + h);
		}

		// 四角形を描画。このとき、点滅位置の四角形だけが濃い色になる
		for (int i = 0; i < 4; ++i) {
			if (mFlicPos == i && on) {
				paint.setColor(Color.rgb(rgb, rgb, rgb));
				paint.setTextSize(32);
			} else {
				// Non-target rectangles are halfway between the value and white. For 129 this is
				// 255-126/2=192, so the target flickers between 129 and 192.
				int rgb2 = 255 - (255 - rgb) / 2;
				paint.setColor(Color.rgb(rgb2, rgb2, rgb2));
			}
			canvas.drawRect(frect[i], paint);
		}
		
		// 上向き、左向き、下向き、右向きの画像の表示
		for (int i = 0; i < mImage.length; i++) {
			// The bitmaps are drawn unscaled at each rectangle's top-left corner, on top of the
			// filled rectangles.
			canvas.drawBitmap(mImage[i], frect[i].left, frect[i].top, null);
		}

	}

	private int getDir() {
		Random rand = new Random();
		// nextInt()%4 lies in -3..3, and negating the negative results gives 0..3.
		int n = rand.nextInt() % 4;
		if (n < 0) n = n * -1;
		return n;
	}

	private void answer(int touchX, int touchY) {

		// The vector points from the touch to the centre. A tap left of centre gives a positive x,
		// and a tap below centre gives a negative y.
		int x = getWidth() / 2 - touchX;
		int y = getHeight() / 2 - touchY;
		int dir2 = CheckDir256(x, y);
		
		// 左(上寄り)
		if (dir2 <= 256 && dir2 >= 224) {
			mTouchDir = LEFT;
		}
		// 左(下寄り)
		else if (dir2 >= 0 && dir2 <= 32) {
			mTouchDir = LEFT;
		}
		// 下
		else if (dir2 >= 33 && dir2 <= 96) {
			mTouchDir = BOTTOM;
		}
		// 右
		else if (dir2 >= 97 && dir2 <= 160) {
			mTouchDir = RIGHT;
		}
		else {	// それ以外は上
			mTouchDir = TOP;
		}

		// mTimeCount now times the 600 ms answer display in waitAnswer.
		mTimeCount = System.currentTimeMillis();
		mMeasureState = STATE_ANSWER;
		
		mDebugOut = String.format("touch %d %d, 方向 %d", x, y, dir2);
		play(mTouchDir == mFlicPos);
	}

	// 測定中の答え
	private void drawAnswer(Canvas canvas) {
		// 正解だったら
		if (mTouchDir == mFlicPos) {
			// Each mark is centred by subtracting half its size from the view centre.
			canvas.drawBitmap(mImageMaru, getWidth()/2-mImageMaru.getWidth()/2,
					getHeight()/2-mImageMaru.getHeight()/2, null);
		} else {
			canvas.drawBitmap(mImageBatu, getWidth()/2-mImageBatu.getWidth()/2,
					getHeight()/2-mImageBatu.getHeight()/2, null);
		}
	}

	// 答えを表示した後の表示モード
	private void waitAnswer() {
		long now = System.currentTimeMillis();
		// The answer stays on screen for 600 ms while the timer keeps redrawing it.
		if (now - mTimeCount < 600) {
			return;
		}

		// 正解の場合
		if (mFlicPos == mTouchDir) {
			// mNowRGB is not updated in the answer state, so the recorded value is the contrast at
			// the moment of the tap.
			mResultData.add((int)mNowRGB);
			// コントラスト比急上昇
			float up;
			int resultCount = mResultData.size() - 1;
			// A correct answer raises the value by factor × 8, capped at the current start, and
			// that becomes the new start. Example: start 200, correct at 150, so 158 is both the
			// new value and the new start. The start therefore never rises.
			up = m_rgb_val_traditional[resultCount] / 1.0f * mRiseRGB;
			mNowRGB += up;
			if (mNowRGB >= mStartRGB) {
				mNowRGB = mStartRGB;
			}
			mStartRGB = mNowRGB;

			// Only correct answers count toward the five trials. The average uses integer
			// division, so values 150, 151 and 151 average to 150.
			if (mResultData.size() >= mTrialCount) {
				stopTimer();

				if (mParentActivity != null) {
					// 平均値
					int average = 0;
					for (int i = 0; i < mResultData.size(); i++) {
						average += mResultData.get(i);
					}
					average /= mResultData.size();

					mParentActivity.endMeasure(mResultData, average);
				}
				return;
			}
		} else {
			// A wrong answer resets the value to the current start, and the fall begins again.
			mNowRGB = mStartRGB;
		}

		mFlicPos = getDir();
		// Resetting mTimeCount restarts the linear fall from the new start, and clearing
		// mLimitTime gives each round its own eight seconds at the floor.
		mTimeCount = System.currentTimeMillis();
		mLimitTime = 0;
		mMeasureState = STATE_MEASURE;
	}

	/**
	 * Approximates the angle of (x, y) on a 256-step circle with 64 steps per quadrant, using no
	 * trigonometry. Each step moves by ±1 from the quadrant base. The loop stops at the first k
	 * where (k+1)·X exceeds (64−k)·Y. Example: for X=Y the loop stops at k=32, which is the
	 * quadrant's diagonal.
	 */
	private int CheckDir256(int x, int y) {
		//ARタンジェントによる角度のチェックだけど計算負荷が小さくて済むようにする
		// 結果の目安: 左 0/256, 下 64, 右 128, 上 192
		int addNum;	// +1/-1でカウントを増減する
		int X = x;
		int Y = y;
		int BaseDigit = 256;	// 基準になる数
		int Result;			// 角度の結果
		// Xが負ならベースの数値を128に
		if ( X < 0 )
		{
			X *= -1;			// Xは負の数にならない
			Result = BaseDigit/2;
		
			if(Y < 0)
			{
				Y *= -1;	//Yも負の数にならない
				addNum = -1;	//Xが負のときは上下でカウントの増減が逆になる
			}
			else
			{
				addNum = 1;
			}
		}
		else
		{
			Result = 0;
			if(Y < 0)
			{
				Y *= -1;	//Yも負の数にならない
				addNum = 1;
			}
			else
			{
				Result = BaseDigit;
				addNum = -1;
			}
		}
		// 基準になるベースの数を4で割ってその分だけ増減させる
		int  sliceNum = BaseDigit/4;
		// yCmp starts at 64·Y, and each step moves weight from Y to X, so steeper vectors take
		// more steps.
		int xCmp = X;
		int yCmp = Y * 64;
		for(int i = 0;i < sliceNum; i++)
		{
			if(xCmp > yCmp)
			{
				break;
			}
			else
			{
				Result += addNum;
				xCmp = xCmp + X;
				yCmp = yCmp - Y;
			}
		}
		
		return Result;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Stored only; drawing reads getWidth and getHeight instead.
		mScreenWidth = w;
		mScreenHeight = h;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// The first frame is drawn before the timer starts, so the surface is not blank for the
		// first 33 ms.
		redraw();
		createTimer();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops ticks before the surface goes away.
		stopTimer();
		// The last answer's player is released with the surface.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 画像タッチ発生時
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mMeasureState == STATE_MEASURE) {
				answer((int)event.getX(), (int)event.getY());
			}
		}
		return true;
	}
	

	private void play(boolean flag) {
		AudioManager audioManager;
		audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();

		// マナー設定してたり、消音時は音を鳴らさない
		if (ringerMode == AudioManager.RINGER_MODE_SILENT ||
				ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			return;
		}

		// The previous player is stopped and released before a new one is created, and errors are
		// ignored.
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch(Exception e) {}
		}
		try {
			if (flag) {
				// 正解の音
				mMediaPlayer = MediaPlayer.create(getContext(), R.raw.yes);
			} else {
				// 不正解の音
				mMediaPlayer = MediaPlayer.create(getContext(), R.raw.no);
			}
			// If MediaPlayer.create returns null, this call throws and the empty catch skips the
			// sound.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.start();
		} catch (Exception e) {
		}
	}
	
	private void limitOver() {
		// Stopping the timer freezes the view on its last frame before the activity is notified.
		stopTimer();
		mParentActivity.failedMeasure();
	}
}
