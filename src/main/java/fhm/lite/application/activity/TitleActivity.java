/*
 * Builds the title screen in code on top of a BaseLayoutView: a gray header, a logo, two panels
 * stacked at the same spot (one for "no result", one showing the last evaluation), and a row of
 * two image buttons. onCreate builds every view once and records each ImageView and ImageButton in
 * two lists. onResume reads the latest valuation and chooses which panel is visible. onClick opens
 * the measurement-setting or history screen by button tag unless a back press has begun, and
 * onDestroy calls Release, which detaches the recorded bitmaps and backgrounds.
 */
package fhm.lite.application.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;
import fhm.lite.application.view.BaseLayoutView;

import java.util.ArrayList;

/**
 * タイトル画面アクティビティ
 */
public class TitleActivity extends BaseActivity implements View.OnClickListener {
	/** 測定ボタンのタグ */
	private final String TAG_BUTTON_MEASURE = "btn_measurement";
	/** 履歴ボタンのタグ */
	private final String TAG_BUTTON_HISTORY = "btn_history";

	/** 結果なし表示レイアウト */
	private RelativeLayout mNoResultLayout = null;
	/** 結果あり表示レイアウト */
	private RelativeLayout mNowResultLayout = null;
	/** 評価結果テキスト */
	private TextView mResultText = null;

	/** 戻るキー判定用フラグ */
	private boolean mIsBack = false;

	/** リソース解放用 */
	private ArrayList<ImageView> mImageTmpList = null;
	/**
	 * Both lists are null until onCreate fills them and null again after Release, so Release must
	 * only depend on what onCreate registered.
	 */
	private ArrayList<ImageButton> mImageButtonTmpList = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ステータスバーの通知が残っている場合は消去する
		Intent intent = getIntent();
		// The extra defaults to false, so an intent without it leaves notifications alone;
		// cancelAll removes every notification this app has posted, not just one.
		if(intent.getBooleanExtra("notification", false)) {
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancelAll();
		}

		// Created before any view is built, so each image can be registered as soon as it is
		// added.
		mImageTmpList = new ArrayList<ImageView>();
		mImageButtonTmpList = new ArrayList<ImageButton>();

		// 背景レイアウト設定
		BaseLayoutView baseView = new BaseLayoutView(this);
		setContentView(baseView);

		RelativeLayout layout = new RelativeLayout(getApplicationContext());
		layout.setBackgroundResource(R.drawable.bg_white);
		baseView.addMainView(layout);

		// ヘッダー
		Bitmap bm = FHMLiteApplication.resizeBitmap(getApplicationContext(),
				BitmapFactory.decodeResource(getResources(), R.drawable.top_gray, FHMLiteApplication.OPTIONS));

		ImageView iv = new ImageView(getApplicationContext());
		iv.setImageBitmap(bm);

		// Width follows the parent, but height is the resized bitmap's height, so the header strip
		// is exactly as tall as its image.
		RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				bm.getHeight());
		r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		layout.addView(iv, r_params);
		mImageTmpList.add(iv);

		// アプリアイコン
		bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(),
				R.drawable.top_logo, FHMLiteApplication.OPTIONS));

		ImageView iv1 = new ImageView(getApplicationContext());
		// Given an id only so both result panels can be placed BELOW the logo.
		iv1.setId(R.id.image_rogo);
		iv1.setImageBitmap(bm);

		RelativeLayout.LayoutParams r_params1 = new RelativeLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		r_params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		r_params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params1.setMargins(0, FHMLiteApplication.scaleChange(63), 0, 0);

		layout.addView(iv1, r_params1);
		mImageTmpList.add(iv1);

		// 結果なし表示エリア
		bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(),
				R.drawable.top_k_hyouji_2, FHMLiteApplication.OPTIONS));

		mNoResultLayout = new RelativeLayout(getApplicationContext());
		// This id is what the button row anchors BELOW; because onResume hides this panel with
		// INVISIBLE rather than GONE, it keeps its space and the buttons stay in place either way.
		mNoResultLayout.setId(R.id.image_result_background);
		mNoResultLayout.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams r_params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		r_params2.addRule(RelativeLayout.BELOW, R.id.image_rogo);
		r_params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Same rules and margins as r_params5, so the two panels overlap exactly and swapping
		// visibility changes nothing else on screen.
		r_params2.setMargins(FHMLiteApplication.scaleChange(81), FHMLiteApplication.scaleChange(110), 0, 0);

		layout.addView(mNoResultLayout, r_params2);

		ImageView iv2 = new ImageView(getApplicationContext());
		iv2.setImageBitmap(bm);

		// Sized to the bitmap, so the WRAP_CONTENT panel ends up exactly the image's size.
		RelativeLayout.LayoutParams r_params3 = new RelativeLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		r_params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		r_params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		mNoResultLayout.addView(iv2, r_params3);
		mImageTmpList.add(iv2);

		// テキスト
		TextView text = new TextView(getApplicationContext());
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(32));
		text.setTextColor(0xff5c9523);
		text.setText(getString(R.string.no_result_text));

		// Height equals the image height and gravity is CENTER_VERTICAL, so the message is
		// vertically centered over the image, indented by the left margin.
		RelativeLayout.LayoutParams r_params4 = new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(301),
				bm.getHeight());
		r_params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		r_params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		r_params4.setMargins(FHMLiteApplication.scaleChange(57), 0, 0, 0);

		mNoResultLayout.addView(text, r_params4);

		// 結果表示エリア
		bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(),
				R.drawable.top_kekka_hyouji, FHMLiteApplication.OPTIONS));

		mNowResultLayout = new RelativeLayout(getApplicationContext());
		// Starts hidden; onResume decides which panel shows.
		mNowResultLayout.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams r_params5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		r_params5.addRule(RelativeLayout.BELOW, R.id.image_rogo);
		r_params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		r_params5.setMargins(FHMLiteApplication.scaleChange(81), FHMLiteApplication.scaleChange(110), 0, 0);

		layout.addView(mNowResultLayout, r_params5);

		ImageView iv3 = new ImageView(getApplicationContext());
		// This reuses the id of mNoResultLayout. RelativeLayout rules resolve only against
		// siblings, so the rules of r_params7 anchor to this image, while r_params8 in the
		// outer layout anchors to mNoResultLayout.
		iv3.setId(R.id.image_result_background);
		iv3.setImageBitmap(bm);

		RelativeLayout.LayoutParams r_params6 = new RelativeLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		r_params6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		r_params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		mNowResultLayout.addView(iv3, r_params6);
		mImageTmpList.add(iv3);

		// 評価テキストエリア
		mResultText = new TextView(getApplicationContext());
		mResultText.setGravity(Gravity.CENTER);
		mResultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(32));
		mResultText.setTextColor(0xff5c9523);
		// Fixed at two lines so the text box height doesn't change with the evaluation string.
		mResultText.setLines(2);

		RelativeLayout.LayoutParams r_params7 = new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(288),
				FHMLiteApplication.scaleChange(76));
		r_params7.addRule(RelativeLayout.ALIGN_TOP, R.id.image_result_background);
		r_params7.addRule(RelativeLayout.ALIGN_LEFT, R.id.image_result_background);
		// These margins are measured from the image's top-left corner, placing the text inside the
		// image.
		r_params7.setMargins(FHMLiteApplication.scaleChange(64), FHMLiteApplication.scaleChange(157), 0, 0);

		mNowResultLayout.addView(mResultText, r_params7);

		// ボタンエリア
		LinearLayout btnLayout = new LinearLayout(getApplicationContext());
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams r_params8 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		r_params8.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Resolves to mNoResultLayout, the sibling with this id in the outer layout.
		r_params8.addRule(RelativeLayout.BELOW, R.id.image_result_background);
		r_params8.setMargins(0, FHMLiteApplication.scaleChange(45), 0, 0);

		layout.addView(btnLayout, r_params8);

		ImageButton ib = FHMLiteApplication.createImageButton(getApplicationContext(), R.drawable.bt_top_sokutei_on,
				R.drawable.bt_top_sokutei_tap, TAG_BUTTON_MEASURE, this);

		// createImageButton must already have set layout params on the button; its width and
		// height are copied because addView replaces them with these LinearLayout params.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,0);
		params.width = ib.getLayoutParams().width;
		params.height = ib.getLayoutParams().height;

		btnLayout.addView(ib, params);
		mImageButtonTmpList.add(ib);

		ib = FHMLiteApplication.createImageButton(getApplicationContext(), R.drawable.bt_top_rireki_on,
				R.drawable.bt_top_rireki_tap, TAG_BUTTON_HISTORY, this);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, 0);
		params1.width = ib.getLayoutParams().width;
		params1.height = ib.getLayoutParams().height;
		// Only the second button gets a left margin, which makes the gap between the pair.
		params1.setMargins(FHMLiteApplication.scaleChange(48), 0, 0, 0);

		btnLayout.addView(ib, params1);
		mImageButtonTmpList.add(ib);

	}

	@Override
	protected void onResume() {
		// Runs on first display and whenever the screen returns, such as after a measurement, so
		// the panel always reflects the latest stored valuation.
		super.onResume();

		// 評価の表示
		int[] healthIDs = { R.string.health_state_1, R.string.health_state_2, R.string.health_state_3,
				R.string.health_state_4, R.string.health_state_5 };

		// 戻るフラグを戻す
		mIsBack = false;

		// 最後に計測した結果から表示を切替える
		int result = FHMLiteApplication.getValuation(getApplicationContext(), 6);
		// A positive result is a 1-based index into healthIDs, e.g. 3 shows health_state_3; zero
		// or a negative value shows the no-result panel.
		if (result > 0) {
			mNoResultLayout.setVisibility(View.INVISIBLE);
			mNowResultLayout.setVisibility(View.VISIBLE);
			mResultText.setText(getString(healthIDs[result - 1]));

		} else {
			mNoResultLayout.setVisibility(View.VISIBLE);
			mNowResultLayout.setVisibility(View.INVISIBLE);
			// Clears the old text so a stale evaluation doesn't stay in the hidden panel.
			mResultText.setText("");
		}
	}

	/**
	 * アクティビティ終了
	 */
	@Override
	protected void onDestroy() {

		// リソース解放
		Release();

		// Views are released before the superclass teardown runs.
		super.onDestroy();
	}


	/**
	 * BACKキー処理
	 */
	@Override
	public void onBackPressed() {
		// Set before the superclass handles back, so clicks arriving while the activity is leaving
		// start no new screen; onResume clears it again.
		mIsBack = true;
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		if (!mIsBack) {
			// Tags are the constants passed to createImageButton; a tag matching neither does
			// nothing.
			if(v.getTag().equals(TAG_BUTTON_MEASURE)){
				// 測定
				Intent intent = new Intent(getApplicationContext(), MeasureSettingActivity.class);
				startActivity(intent);

			} else if(v.getTag().equals(TAG_BUTTON_HISTORY)) {
				// 履歴
				Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
				startActivity(intent);
			}
		}
	}

	/** 画像リソースを解放 */
	private void Release() {
		// 設定した画像を解放
		if (mImageTmpList != null) {
			for (int i = 0; i < mImageTmpList.size(); i++) {
				// Removes each bitmap from its view so the views no longer reference the decoded
				// images.
				mImageTmpList.get(i).setImageBitmap(null);
			}
			mImageTmpList.clear();
			mImageTmpList = null;
		}

		// 設定したボタンの画像を解放
		if (mImageButtonTmpList != null) {
			for (int i = 0; i < mImageButtonTmpList.size(); i++) {
				// The drawable's callback is cleared first so it stops holding a reference to the
				// button, then the background is removed.
				mImageButtonTmpList.get(i).getBackground().setCallback(null);
				mImageButtonTmpList.get(i).setBackgroundDrawable(null);
			}
			mImageButtonTmpList.clear();
			// Nulling the lists makes any later Release call a no-op.
			mImageButtonTmpList = null;
		}
	}
}
