/*
 * Builds the pre-measurement explanation screen: a header with the app name, a framed explanation
 * image, a character image with an animated face drawn over it, and a start button that opens
 * MeasureActivity. The options menu is switched off. This class keeps its own mIsFinish flag,
 * separate from the base class's private one, so that onPause closes the screen when it is left by
 * any route other than the start button. mIsBack is set by the back key and cleared in onResume,
 * and it blocks start clicks that come after back was pressed. On destroy, the tracked images'
 * bitmaps and the animation's callback are released.
 */
package fhm.lite.application.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;
import fhm.lite.application.view.BaseLayoutView;

import java.util.ArrayList;

/**
 * 測定開始前の説明とアニメーションを表示する画面
 *
 */
public class CoundDownActivity extends BaseActivity implements View.OnClickListener{

	/** ボタン：測定開始ボタン　Tag */
	private final String TAG_BUTTON_START = "btn_start";

	/** アニメーション背景 */
	private AnimationDrawable mAnime = null;

	/** 破棄用の画像リスト */
	private ArrayList<ImageView> mImageTmpList= null;

	/** 遷移とアプリ終了の制御用 */
	private boolean mIsFinish;

	/** バックボタンを押した制御用 */
	private boolean mIsBack;

	/* (非 Javadoc)
	 * @see fhm.lite.application.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 破棄用の画像リスト生成
		mImageTmpList = new ArrayList<ImageView>();

		// アクションバーのメニュー無効化
		setIsMenu(false);
		// 遷移時finish処理について設定
		mIsFinish = false;

		// contentViewの作成
		BaseLayoutView baseView = new BaseLayoutView(this);
		setContentView(baseView);

		// 画面構成用Layoutの設定
		RelativeLayout layout = new RelativeLayout(getApplicationContext());
		layout.setBackgroundResource(R.drawable.bg_white);
		// 基底レイアウトにメインViewとしてセットする
		baseView.addMainView(layout);

		// ヘッダーに対する処理
		RelativeLayout header = new RelativeLayout(getApplicationContext());
		header.setId(R.id.header);
		header.setBackgroundResource(R.drawable.title_bar);
		// RelativeLayoutのパラメータ指定
		RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				FHMLiteApplication.scaleChange(48));
		r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(header,r_params);
		// アプリ名 -> ヘッダー背景に対する処理
		TextView title = new TextView(getApplicationContext());
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				FHMLiteApplication.scaleChange(30));
		title.setText(getString(R.string.app_name));
		RelativeLayout.LayoutParams r_params1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		r_params1.addRule(RelativeLayout.CENTER_VERTICAL);
		r_params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		r_params1.setMargins(FHMLiteApplication.scaleChange(17), 0, 0, 0);
		header.addView(title,r_params1);


		// 背景の表示用に利用
		LinearLayout settingLayout = new LinearLayout(getApplicationContext());
		settingLayout.setId(R.id.waku);
		settingLayout.setBackgroundResource(R.drawable.vas_waku_9);
		settingLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams r_params2;
		r_params2 = new RelativeLayout.LayoutParams(
				FHMLiteApplication.scaleChange(602), FHMLiteApplication.scaleChange(339));
		r_params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params2.addRule(RelativeLayout.BELOW, R.id.header);
		r_params2.setMargins(0, FHMLiteApplication.scaleChange(32), 0, 0);
		layout.addView(settingLayout,r_params2);
		// [FHMとはカウントダウン] ->　テキスト
		Bitmap bm = FHMLiteApplication.resizeBitmap(
				getApplicationContext(),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.fhm_shinndan_setsumei_moji));
		ImageView iv = new ImageView(getApplicationContext());
		iv.setImageBitmap(bm);
		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(
				FHMLiteApplication.scaleChange(484),
				FHMLiteApplication.scaleChange(224));
		settingLayout.addView(iv,l_params);
		// Only views filled with setImageBitmap are tracked, because Release clears them by
		// setting their bitmap to null. The animated view uses a background instead, so it is not
		// in the list.
		mImageTmpList.add(iv);

		// 吹き出しアンドキャラクター
		bm = FHMLiteApplication.resizeBitmap(
				getApplicationContext(),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.tejyunn_setsumei_kyara_fukidashi));
		iv = new ImageView(getApplicationContext());
		iv.setId(R.id.layout_anime_background);
		iv.setImageBitmap(bm);
		r_params2 = new RelativeLayout.LayoutParams(
				bm.getWidth(),bm.getHeight());
		r_params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params2.addRule(RelativeLayout.BELOW, R.id.waku);
		r_params2.setMargins(0, FHMLiteApplication.scaleChange(37), 0, 0);
		layout.addView(iv,r_params2);
		mImageTmpList.add(iv);

		// 顔用の背景指定
		iv = new ImageView(getApplicationContext());
		iv.setBackgroundResource(R.drawable.g_animation);
		r_params2 = new RelativeLayout.LayoutParams(
				FHMLiteApplication.scaleChange(322),
				FHMLiteApplication.scaleChange(339));
		// Aligned to the top-left of the character image and shifted by the margins below, so the
		// face sits over the character image instead of taking its own place in the layout flow.
		r_params2.addRule(RelativeLayout.ALIGN_TOP,R.id.layout_anime_background);
		r_params2.addRule(RelativeLayout.ALIGN_LEFT,R.id.layout_anime_background);
		r_params2.setMargins(FHMLiteApplication.scaleChange(254),
				FHMLiteApplication.scaleChange(30), 0, 0);
		layout.addView(iv,r_params2);
		// アニメーション指定
		mAnime = (AnimationDrawable)iv.getBackground();

		// 画像を測定開始ボタンとして利用
		Button btn = FHMLiteApplication.createNinePatchButton(
				getApplicationContext(), R.drawable.on_bt, R.drawable.off_bt, TAG_BUTTON_START, this);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				FHMLiteApplication.scaleChange(48));
		btn.setTextColor(Color.WHITE);
		btn.setText(getString(R.string.btn_start));
		// キャラクターの吹き出しの下に表示
		r_params2 = new RelativeLayout.LayoutParams(
				FHMLiteApplication.scaleChange(420), FHMLiteApplication.scaleChange(115));
		r_params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Anchored below the character image, not the face overlay, which only overlaps that
		// image.
		r_params2.addRule(RelativeLayout.BELOW, R.id.layout_anime_background);
		r_params2.setMargins(0, FHMLiteApplication.scaleChange(40), 0, 0);
		layout.addView(btn,r_params2);
	}


	/* (非 Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A focus gain starts it and a loss stops it, also after onPause has stopped it.
		if(mAnime != null){
			if(!hasFocus){

				mAnime.stop();
			} else {

				mAnime.start();
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Clearing mIsBack on each resume enables the start button again if a back press did not
		// end the screen.
		super.onResume();
		// バックキー非制御
		mIsBack = false;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if(mAnime != null){
			if(mAnime.isRunning()){

				mAnime.stop();
			}
		}

		// Unless the start button already set mIsFinish and called finish, any pause, such as
		// switching to another app, closes this screen, so returning to the app does not come back
		// here.
		if(!mIsFinish){
			// 遷移前に実行
			finish();
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// 終了時の処理
		Release();
		// Release runs before super.onDestroy, while the views still hold their images.
		super.onDestroy();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// 制御フラグ
		mIsBack = true;

		// mIsBack is set before the default back handling, so onClick ignores the start button
		// from this point until the next onResume.
		super.onBackPressed();
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if(!mIsBack){
			// A view reaching this listener with no tag would throw NullPointerException here, so
			// only tagged views should be given this listener.
			if(v.getTag().equals(TAG_BUTTON_START)){
				// 測定画面に遷移
				Intent intent = new Intent(getApplicationContext(),MeasureActivity.class);
				startActivity(intent);
				// Set before finish, so the onPause that follows does not call finish a second
				// time.
				mIsFinish = true;
				finish();
			}
		}
	}

	/**
	 * メモリ解放用
	 */
	private void Release(){
		if(mImageTmpList != null){
			for(int i = 0; i < mImageTmpList.size(); i ++){
				// 画像を解放
				mImageTmpList.get(i).setImageBitmap(null);
			}
			mImageTmpList.clear();
			mImageTmpList = null;
		}

		if(mAnime != null){
			// コールバックを削除
			mAnime.setCallback(null);
			mAnime = null;
		}
	}
}
