/*
 * Builds a screen in code where the user sets a VAS value from 0 to 100 on a slider placed between
 * two face images, then starts a measurement. onCreate nests a RelativeLayout inside
 * BaseLayoutView and positions each view relative to others by resource id, with every size passed
 * through FHMLiteApplication.scaleChange. The activity is the start button's click listener:
 * onClick loads comparison values, stores the slider progress with setVasPoint and opens
 * CoundDownActivity. mIsBack is set in onBackPressed and cleared in onResume, and blocks that
 * click while going back; onDestroy calls Release to detach the bitmaps held in mImageTmpList.
 */
package fhm.lite.application.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;
import fhm.lite.application.view.BaseLayoutView;

import java.util.ArrayList;

/**
 * Activity Class
 */
public class MeasureSettingActivity extends BaseActivity implements View.OnClickListener {

	
	/**
	 * The start button is created with this tag, and onClick identifies the button by comparing
	 * view tags with it, so both places must use this one string.
	 */
	private final String TAG_BUTTON_MEASURE_START = "btn_measure_start";
	
	private SeekBar mVasSeekBar =null;
	/**
	 * True from onBackPressed until the next onResume; while it is true, onClick ignores the start
	 * button.
	 */
	private boolean mIsBack =false;
	/**
	 * Collects the ImageViews given a bitmap through setImageBitmap (the question image and both
	 * faces) so that Release can detach them; the frame uses a background resource and is not
	 * added.
	 */
	private ArrayList<ImageView> mImageTmpList =null;
	private TextView mTextView =null;
	
    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before any view is built, because each image view is added to it as it is made.
		mImageTmpList =new ArrayList<ImageView>();
		
		// 全体配置のレイアウト
		BaseLayoutView baseView = new BaseLayoutView(this);
		setContentView(baseView);
		
		// メインのレイアウト 
		RelativeLayout layout =new RelativeLayout(getApplicationContext());
		layout.setBackgroundResource(R.drawable.bg_white);
		baseView.addMainView(layout);
		
		
		
		// タイトルバー
		RelativeLayout header =new RelativeLayout(getApplicationContext());
		header.setId(R.id.header);
		header.setBackgroundResource(R.drawable.title_bar);
    	RelativeLayout.LayoutParams r_params =new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT , FHMLiteApplication.scaleChange(48));
    	r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(header, r_params);
		
		// タイトルバーの文字 
		TextView title =new TextView(getApplicationContext());
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(30));
		title.setText(getString(R.string.app_name));
    	r_params =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
    	r_params.addRule(RelativeLayout.CENTER_VERTICAL);
    	r_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	r_params.setMargins(FHMLiteApplication.scaleChange(17), 0, 0, 0);
		header.addView(title, r_params);
		
		
		// 画像 
		Bitmap bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.sokutei_settei_sitsumon));
		ImageView iv =new ImageView(getApplicationContext());
		iv.setId(R.id.image_measure_setting);
		iv.setImageBitmap(bm);
    	// The layout size is the resized bitmap's pixel size, so the image appears exactly at the
    	// size resizeBitmap produced.
    	r_params =new RelativeLayout.LayoutParams(bm.getWidth() , bm.getHeight());
    	r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	r_params.addRule(RelativeLayout.BELOW, R.id.header);
    	r_params.setMargins(0, FHMLiteApplication.scaleChange(30), 0, 0);
		layout.addView(iv, r_params);
		
		mImageTmpList.add(iv);
		
		// ほっぺた・フレーム
		iv =new ImageView(getApplicationContext());
		iv.setId(R.id.waku);
		iv.setBackgroundResource(R.drawable.vas_waku_9);
    	r_params =new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(700) , FHMLiteApplication.scaleChange(410));
    	r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	// BELOW and ALIGN rules refer to ids set on earlier views; if header,
    	// image_measure_setting or waku lost its id, the dependent views would lose that anchor.
    	r_params.addRule(RelativeLayout.BELOW, R.id.image_measure_setting);
    	r_params.setMargins(0, FHMLiteApplication.scaleChange(80), 0, 0);
		layout.addView(iv, r_params);
		
		
		// ほっぺたの絵　用　Layout
		LinearLayout l_lay_face =new LinearLayout(getApplicationContext());
		l_lay_face.setId(R.id.layout_face_background);
		l_lay_face.setOrientation(LinearLayout.HORIZONTAL);
		l_lay_face.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
    	r_params =new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
    	r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	// Aligning to the frame's top with a 50 scaled offset places the faces inside the frame
    	// instead of below it.
    	r_params.addRule(RelativeLayout.ALIGN_TOP, R.id.waku);
    	r_params.setMargins(0, FHMLiteApplication.scaleChange(50), 0, 0);
		layout.addView(l_lay_face, r_params);
				
		// VAS　(いい顔)
		bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.vas_i_warai));
		iv =new ImageView(getApplicationContext());
		iv.setImageBitmap(bm);
    	LinearLayout.LayoutParams l_params =new LinearLayout.LayoutParams(bm.getWidth() , bm.getHeight());
    	// The happy face's right margin and the sad face's left margin are both 220 scaled, giving
    	// a 440 scaled gap between them.
    	l_params.setMargins(0, 0, FHMLiteApplication.scaleChange(220), 0);
		l_lay_face.addView(iv, l_params);
		
		mImageTmpList.add(iv);
		
		// VAS　(ほっとけない顔)
		bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.vas_i_naki));
		iv =new ImageView(getApplicationContext());
		iv.setImageBitmap(bm);
    	l_params =new LinearLayout.LayoutParams(bm.getWidth() , bm.getHeight());
    	l_params.setMargins(FHMLiteApplication.scaleChange(220), 0, 0, 0);
		l_lay_face.addView(iv, l_params);
		
		mImageTmpList.add(iv);
        
		// バー・ツマミ　画像
		Bitmap bmBar = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.vas_bar));
		Bitmap bmThumb = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.vas_bar_tsumami));

		// SeekBar
		mVasSeekBar = new SeekBar(getApplicationContext());
		// SeekBarバーの画像を設定
		mVasSeekBar.setProgressDrawable(new BitmapDrawable(getResources(), bmBar));
		// SeekBarツマミの画像を設定
		mVasSeekBar.setThumb(new BitmapDrawable(getResources(), bmThumb));
		// ツマミの端の余白処理
		int t_hh = bmThumb.getWidth() / 2;
		// Half the thumb width is padded on each side so the thumb stays whole at progress 0 and
		// 100; for example, a 60 px thumb gives t_hh 30, padding 30 on each side and an offset of
		// 30 minus scaleChange(12).
		mVasSeekBar.setThumbOffset(t_hh - FHMLiteApplication.scaleChange(12));
		mVasSeekBar.setPadding(t_hh, 0, t_hh, 0);
		// 設定の最大値
		mVasSeekBar.setMax(100);
		// パラメータ設定
    	r_params =new RelativeLayout.LayoutParams(bmBar.getWidth() +bmThumb.getWidth() , bmBar.getHeight());
    	r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	r_params.addRule(RelativeLayout.BELOW , R.id.layout_face_background);
    	r_params.setMargins(0, 0, 0, 0);
		// 配置
		layout.addView(mVasSeekBar, r_params);
		
		
		// 設定 の文字
		TextView tv2 = new TextView(getApplicationContext());
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(30));
		tv2.setTextColor(0xFF5182B0);
		tv2.setText(getString(R.string.text_setting));
		tv2.setSingleLine(true);
    	r_params =new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(595) , FHMLiteApplication.scaleChange(38));	    	
    	r_params.addRule(RelativeLayout.ALIGN_TOP, R.id.waku);
    	r_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.waku);
    	// The margins place the text inside the frame, 321 scaled down from its top and 53 scaled
    	// in from its left edge; its width and height are fixed and it is kept to one line.
    	r_params.setMargins(FHMLiteApplication.scaleChange(53), FHMLiteApplication.scaleChange(321), 0, 0);
		layout.addView(tv2, r_params);
		
		
		// スタートボタン
		Button btn = FHMLiteApplication.createNinePatchButton(getApplicationContext(), 
						R.drawable.on_bt, R.drawable.off_bt, TAG_BUTTON_MEASURE_START, this);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(48));
		btn.setTextColor(Color.WHITE);
		btn.setText(getString(R.string.btn_measure_start));
    	r_params =new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(420) , FHMLiteApplication.scaleChange(115));
    	r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	r_params.addRule(RelativeLayout.BELOW , R.id.waku);
    	r_params.setMargins(0, FHMLiteApplication.scaleChange(67), 0, 0);
		layout.addView(btn, r_params);
		
		
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
	protected void onResume() {
		super.onResume();
		
		// 動作のフラグを管理
		mIsBack =false;
	}
	
    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
    	// メンバの解放
    	Release();
    	// 親クラスのメソッドをCall 
        super.onDestroy();
    }
    
    /* (非 Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
	public void onBackPressed() {
    	// 動作のフラグを管理
		mIsBack =true;
    	// 親クラスの処理　呼び出し
    	super.onBackPressed();
    }

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// 戻る操作中でなければ処理する
		if (!mIsBack) {
			// ボタンの種類で処理を分岐
			if (v.getTag().equals(TAG_BUTTON_MEASURE_START)) {
				// 比較値読み込み
				FHMLiteApplication.loadContrast(getApplicationContext());
				// VAS値設定
				FHMLiteApplication.setVasPoint(mVasSeekBar.getProgress());
				// 起動
				Intent intent = new Intent(getApplicationContext(), CoundDownActivity.class);  // カウントダウンActivity呼び出し
				// This activity is not finished, so returning from the countdown comes back here
				// and onResume clears mIsBack.
				startActivity(intent);  // Activityの起動
			}
		}
	}

	/**
	 * メンバを　解放　
	 * 
	 * @return なし
	 */
	private void Release() {
		// それぞれのイメージの解放
		if (mImageTmpList !=null) {
			// Setting each image to null detaches its bitmap from the view before the list is
			// emptied.
			for (int i=0;i < mImageTmpList.size();i++) {
				mImageTmpList.get(i).setImageBitmap(null);
			}
			// 解放
			mImageTmpList.clear();
			// Once the list is null, a later call to Release skips this block.
			mImageTmpList =null;
		}
				
		// SeekBar
		if (mVasSeekBar !=null) {
			// Only the field reference is dropped; the SeekBar is still part of the layout.
			mVasSeekBar =null;
		}
		
	}

}
