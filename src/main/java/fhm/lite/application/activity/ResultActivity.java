/*
 * Shows the outcome of one measurement. The contrast passed in the launching Intent is recorded
 * through FHMLiteApplication, converted to a frequency, compared with the stored average, and
 * turned into one of five health levels held in mHealthID. onCreate builds the whole screen in
 * code from that level: an image, a headline and a randomly chosen message, plus Twitter, Facebook
 * and history buttons routed to onClick by their view tags. The Twitter and Facebook paths each
 * ask for confirmation and post only when the manager reports the service in use; otherwise they
 * start a login first. mIsBack, set on back press and cleared in onResume, blocks button handling,
 * and Release drops bitmaps and backgrounds on destroy.
 */
package fhm.lite.application.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;
import fhm.lite.application.facebook.FacebookManager;
import fhm.lite.application.twitter.TwitterLoginActivity;
import fhm.lite.application.twitter.TwitterManager;
import fhm.lite.application.view.BaseLayoutView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Every button created here passes this activity as its click listener.
 */
public class ResultActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * onClick uses these tag strings to tell buttons apart; they are the values given to the
	 * button factories, so changing one side alone stops that button responding.
	 */
	private final String TAG_BUTTON_TWITTER = "btn_twitter";
	private final String TAG_BUTTON_FACEBOOK = "btn_facebook";
	private final String TAG_BUTTON_HISTORY = "btn_history";
	/**
	 * Indexed by mHealthID (0 to 4) for both the on-screen headline and the Twitter text, so the
	 * two always name the same level.
	 */
	private final int[] HEALTHSTATE = {R.string.health_state_1, R.string.health_state_2, R.string.health_state_3, R.string.health_state_4, R.string.health_state_5};
	/**
	 * Images attached to Facebook posts, also indexed by mHealthID; the resource order runs from 5
	 * down to 1, like healthDrawable in onCreate.
	 */
	private final int[] SUBMITDRAWBLE = {R.drawable.f_c_5, R.drawable.f_c_4, R.drawable.f_c_3, R.drawable.f_c_2, R.drawable.f_c_1};
	/**
	 * Health level from 0 to 4, fixed once in onCreate and read by every later post.
	 */
	private int mHealthID = 0;
	private Facebook mFacebook = null;
	private boolean mIsBack = false;
	/**
	 * Becomes true once a tweet is attempted; after that the Twitter button only shows a toast.
	 */
	private boolean mIsTweet = false;
	private ArrayList<ImageView> mImageTmpList = null;
	private ArrayList<ImageButton> mImageButtonTmpList = null;
	private float dResultHz = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Rows of healthStateText follow mHealthID, and the column is chosen at random, so one
		// level can show any of five messages.
		int[] healthDrawable = new int[]{R.drawable.kekka_c_5, R.drawable.kekka_c_4, R.drawable.kekka_c_3, R.drawable.kekka_c_2, R.drawable.kekka_c_1};
		int[][] healthStateText = new int[][] {
				{R.string.health_state_text_1_1, R.string.health_state_text_1_2, R.string.health_state_text_1_3, R.string.health_state_text_1_4, R.string.health_state_text_1_5},
				{R.string.health_state_text_2_1, R.string.health_state_text_2_2, R.string.health_state_text_2_3, R.string.health_state_text_2_4, R.string.health_state_text_2_5},
				{R.string.health_state_text_3_1, R.string.health_state_text_3_2, R.string.health_state_text_3_3, R.string.health_state_text_3_4, R.string.health_state_text_3_5},
				{R.string.health_state_text_4_1, R.string.health_state_text_4_2, R.string.health_state_text_4_3, R.string.health_state_text_4_4, R.string.health_state_text_4_5},
				{R.string.health_state_text_5_1, R.string.health_state_text_5_2, R.string.health_state_text_5_3, R.string.health_state_text_5_4, R.string.health_state_text_5_5}
		};

		// A missing extra yields 0, which is then recorded and evaluated like any other value.
		int contrast = getIntent().getIntExtra("contrast", 0);
		FHMLiteApplication.addInterim(getApplicationContext(), contrast);

		// Read only after addInterim has received this contrast.
		float average = FHMLiteApplication.getAverageContrast(getApplicationContext());

		float resultFrequency = FHMLiteApplication.getFrequency(contrast);
		float averageFrequency = FHMLiteApplication.getFrequency(average);

		// The thresholds below classify this decrease between the average frequency and this run's
		// frequency.
		float result = FHMLiteApplication.getDecrease(averageFrequency, resultFrequency);

		// Map the frequency decrease onto one of five health levels
		if(result <= 2.5){
			mHealthID = 0;
		}
		else if(result > 2.5 && result <= 5.0){
			mHealthID = 1;
		}
		else if(result > 5.0 && result <= 7.5){
			// For example, a decrease of 6.0 passes the 5.0 bound but not 7.5, giving level 2.
			mHealthID = 2;
		}
		else if(result > 7.5 && result <= 10.0){
			mHealthID = 3;
		}
		else{
			// Anything above 10.0 lands here, and so does NaN, because every comparison with NaN
			// is false.
			mHealthID = 4;
		}

		// Stored as 1 to 5, one above the index, so level 2 is saved as 3.
		FHMLiteApplication.addValuation(getApplicationContext(), mHealthID + 1);
		FHMLiteApplication.addContrast(getApplicationContext(), contrast);
		// Cleared for every new result before the screen is built.
		FHMLiteApplication.setIsSubmitHistoryGraph(getApplicationContext(), false);

		// Created once here; the Facebook dialog and LoginDialogListener both use this same
		// instance.
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		FacebookManager.loadToken(mFacebook, getApplicationContext());

		// Release must drop the bitmaps and backgrounds of the views in these lists, so each image
		// view and image button added below is recorded here.
		mImageTmpList = new ArrayList<ImageView>();
		mImageButtonTmpList = new ArrayList<ImageButton>();

		BaseLayoutView baseView = new BaseLayoutView(this);
		setContentView(baseView);

		RelativeLayout layout = new RelativeLayout(getApplicationContext());
		layout.setBackgroundResource(R.drawable.bg_white);
		baseView.addMainView(layout);
		
		RelativeLayout header = new RelativeLayout(getApplicationContext());
		// The id matters because later siblings are placed with BELOW and ALIGN rules that refer
		// to it.
		header.setId(R.id.header);
		header.setBackgroundResource(R.drawable.title_bar);
		// Every size, margin and text size in this method passes through scaleChange, so a changed
		// layout number should keep that wrapping.
		RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, FHMLiteApplication.scaleChange(48));
		r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(header, r_params);
		
		TextView title = new TextView(getApplicationContext());
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(30));
		title.setText(getString(R.string.app_name));

		r_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		r_params.addRule(RelativeLayout.CENTER_VERTICAL);
		r_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		r_params.setMargins(FHMLiteApplication.scaleChange(17), 0, 0, 0);
		header.addView(title, r_params);

		RelativeLayout waku = new RelativeLayout(getApplicationContext());
		waku.setId(R.id.waku);
		waku.setBackgroundResource(R.drawable.vas_waku_9);
		waku.setPadding(0, 0, 0, 0);
		// Square frame that holds the health image and the message bubble.
		r_params = new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(646), FHMLiteApplication.scaleChange(646));
		r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params.addRule(RelativeLayout.BELOW, R.id.header);
		r_params.setMargins(0, FHMLiteApplication.scaleChange(35), 0, 0);
		layout.addView(waku, r_params);

		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				healthDrawable[mHealthID]);
		bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), bm);

		ImageView iv = new ImageView(getApplicationContext());
		iv.setId(R.id.health_drawable);
		iv.setImageBitmap(bm);
		// The params take the resized bitmap's own dimensions, so the view matches the image
		// exactly.
		r_params = new RelativeLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params.setMargins(0, FHMLiteApplication.scaleChange(29), 0, 0);
		waku.addView(iv, r_params);
		// Recorded so Release can clear this bitmap.
		mImageTmpList.add(iv);

		TextView resultText = new TextView(getApplicationContext());
		resultText.setGravity(Gravity.CENTER);
		resultText.setSingleLine(true);
		resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(30));
		resultText.setTextColor(Color.WHITE);
		resultText.setText(getString(HEALTHSTATE[mHealthID]));
		// Aligned to the top-left of the health image and pushed in by the margins, so the
		// headline is drawn over the image rather than beside it.
		r_params = new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(342), FHMLiteApplication.scaleChange(38));
		r_params.addRule(RelativeLayout.ALIGN_TOP, R.id.health_drawable);
		r_params.addRule(RelativeLayout.ALIGN_LEFT, R.id.health_drawable);
		r_params.setMargins(FHMLiteApplication.scaleChange(74), FHMLiteApplication.scaleChange(340), 0, 0);
		waku.addView(resultText, r_params);

		bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.sokutei_kekka_fukidashi);
		bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), bm);

		TextView resultText1 = new TextView(getApplicationContext());
		// The bubble bitmap becomes the text background, and the params below use its size, so the
		// text sits inside the bubble, inset by the padding.
		resultText1.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
		resultText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(26));
		resultText1.setTextColor(0xFF6D3E14);
		resultText1.setLineSpacing(1.0f, 1.5f);
		// getRandom(4, 0) picks a column from 0 to 4 inclusive.
		resultText1.setText(getString(healthStateText[mHealthID][getRandom(4, 0)]));
		resultText1.setPadding(FHMLiteApplication.scaleChange(27), FHMLiteApplication.scaleChange(43),
				FHMLiteApplication.scaleChange(22), 0);
		r_params = new RelativeLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params.addRule(RelativeLayout.BELOW, R.id.health_drawable);
		r_params.setMargins(0, FHMLiteApplication.scaleChange(12), 0, 0);
		waku.addView(resultText1, r_params);

		LinearLayout snsLayout = new LinearLayout(getApplicationContext());
		snsLayout.setId(R.id.sns_layout);
		snsLayout.setOrientation(LinearLayout.HORIZONTAL);
		snsLayout.setGravity(Gravity.CENTER);
		r_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params.addRule(RelativeLayout.BELOW, R.id.waku);
		r_params.setMargins(0, FHMLiteApplication.scaleChange(39), 0, 0);
		layout.addView(snsLayout, r_params);

		ImageButton ib = FHMLiteApplication.createImageButton(getApplicationContext(),
				R.drawable.bt_twitter,
				R.drawable.bt_twitter_tap,
				TAG_BUTTON_TWITTER,
				this);
		// Copies the size the factory set on the button into LinearLayout params, which the
		// horizontal row needs.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ib.getLayoutParams().width,
				ib.getLayoutParams().height
		);
		snsLayout.addView(ib, params);
		mImageButtonTmpList.add(ib);

		ib = FHMLiteApplication.createImageButton(getApplicationContext(),
				R.drawable.bt_facebook,
				R.drawable.bt_facebook_tap,
				TAG_BUTTON_FACEBOOK,
				this);
		params = new LinearLayout.LayoutParams(
				ib.getLayoutParams().width,
				ib.getLayoutParams().height
		);
		// Only the second button gets a left margin, which spaces it from the first.
		params.setMargins(FHMLiteApplication.scaleChange(33), 0, 0, 0);
		snsLayout.addView(ib, params);
		mImageButtonTmpList.add(ib);

		// Not added to mImageButtonTmpList, so Release leaves this button's background untouched.
		Button btn = FHMLiteApplication.createNinePatchButton(getApplicationContext(), R.drawable.on_bt, R.drawable.off_bt, TAG_BUTTON_HISTORY, this);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(48));
		btn.setTextColor(Color.WHITE);
		btn.setText(getString(R.string.btn_history));
		r_params = new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(566), FHMLiteApplication.scaleChange(115));
		r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params.addRule(RelativeLayout.BELOW, R.id.sns_layout);
		r_params.setMargins(0, FHMLiteApplication.scaleChange(28), 0, 0);
		layout.addView(btn, r_params);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-enables clicks when the activity is shown again.
		mIsBack = false;
		// Refreshes the usage flags that the click handlers read through the getters.
		TwitterManager.loadIsTwitterUse(getApplicationContext());
		FacebookManager.loadIsFacebookUse(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Views are released before the superclass teardown.
		Release();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 2 is the request code used when starting TwitterLoginActivity from the Twitter
		// dialog; after login, the tweet goes ahead if the manager now reports Twitter in use.
		if(requestCode == 2){
			if(TwitterManager.getIsTwitterUse()){
				// Set before posting, so further Twitter taps only show the finished toast.
				mIsTweet = true;

				SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.submit_time));
				// The message is the formatted headline for this level, then the current time in
				// the submit_time pattern, then the hash tag; the dialog path builds the same
				// text.
				String message = String.format(getString(R.string.twitter_submit_message), getString(HEALTHSTATE[mHealthID])) + sdf.format(new Date()) + getString(R.string.twitter_hash_tag);
				TwitterManager.tweet(this, message, null);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Set before the superclass handles back, so clicks arriving during the exit are ignored.
		mIsBack = true;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(mIsBack){
			return;
		}

		// Buttons are told apart by tag, so every clickable view registered here needs one of the
		// three tag strings.
		if(v.getTag().equals(TAG_BUTTON_HISTORY)){
			Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
			startActivity(intent);
		}
		else if(v.getTag().equals(TAG_BUTTON_TWITTER)){
			if(!mIsTweet){
				new AlertDialog.Builder(this)
				.setMessage(getString(R.string.twitter_alert_message_result))
				.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If Twitter is already in use, the tweet is posted at once; otherwise
						// login is started and onActivityResult finishes the tweet.
						if(TwitterManager.getIsTwitterUse()){
							mIsTweet = true;

							SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.submit_time));
							String message = String.format(getString(R.string.twitter_submit_message), getString(HEALTHSTATE[mHealthID])) + sdf.format(new Date()) + getString(R.string.twitter_hash_tag);
							TwitterManager.tweet(ResultActivity.this, message, null);
						}
						else{
							Intent intent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
							startActivityForResult(intent, 2);
						}
					}
				}).setNegativeButton(getString(R.string.btn_no), null)
				.create()
				.show();
			}
			else{
				Toast.makeText(getApplicationContext(), getString(R.string.submit_result_finished), Toast.LENGTH_SHORT).show();
			}
		}
		else if(v.getTag().equals(TAG_BUTTON_FACEBOOK)){
			// No sent flag guards this path, so each confirmation posts again.
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.facebook_alert_message_result))
			.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(FacebookManager.getIsFacebookUse()){
						FacebookManager.submitMessage(ResultActivity.this, mFacebook, getString(R.string.submit_message_test), BitmapFactory.decodeResource(getResources(), SUBMITDRAWBLE[mHealthID]));
					}
					else{
						// A new listener is made for each attempt, so its isFail flag limits
						// failure toasts to one per login.
						mFacebook.authorize(ResultActivity.this, FacebookManager.PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
					}
				}
			}).setNegativeButton(getString(R.string.btn_no), null)
			.create()
			.show();
		}
	}

	/**
	 * Returns an integer from min to max inclusive: for max 4 and min 0 the range is 5, and a
	 * Math.random() value of 0.73 gives floor(3.65) = 3.
	 */
	private int getRandom(int max, int min){
		return (int)(Math.floor(Math.random() * (max - min + 1))) + min;
	}

	/**
	 * Nulls the lists after clearing them, so a second call does nothing to them.
	 */
	private void Release(){
		if(mImageTmpList != null){
			for(int i = 0; i < mImageTmpList.size(); i++){
				mImageTmpList.get(i).setImageBitmap(null);
			}
			mImageTmpList.clear();
			mImageTmpList = null;
		}
		if(mImageButtonTmpList != null){
			for(int i = 0; i < mImageButtonTmpList.size(); i++){
				// Detaching the callback before removing the background stops the drawable keeping
				// a reference back to the button.
				mImageButtonTmpList.get(i).getBackground().setCallback(null);
				mImageButtonTmpList.get(i).setBackgroundDrawable(null);
			}
			mImageButtonTmpList.clear();
			mImageButtonTmpList = null;
		}

		if(mFacebook != null){
			mFacebook = null;
		}
	}

	/**
	 * Receives the outcome of the authorize call started from the Facebook dialog.
	 */
	private class LoginDialogListener implements Facebook.DialogListener {
		private boolean isFail = false;

		@Override
		public void onComplete(Bundle values) {
			// A completed dialog alone is not enough: only a valid session posts and saves the
			// token; otherwise the stored token is cleared.
			if(mFacebook.isSessionValid()){
				FacebookManager.submitMessage(ResultActivity.this, mFacebook, getString(R.string.submit_message_test), BitmapFactory.decodeResource(getResources(), SUBMITDRAWBLE[mHealthID]));
				FacebookManager.saveToken(mFacebook, getApplicationContext());
			}
			else{
				FacebookManager.clearToken(getApplicationContext());

				showFailToast();
			}
		}

		@Override
		public void onFacebookError(FacebookError e) {
			showFailToast();
		}

		@Override
		public void onError(DialogError e) {
			showFailToast();
		}

		/**
		 * Cancelling the login does nothing and shows no toast.
		 */
		public void onCancel() {
		
		}

		private void showFailToast(){
			// Both error callbacks and an invalid session route here, so one attempt shows at most
			// one toast.
			if(isFail == false){
				isFail = true;

				Toast.makeText(getApplicationContext(), getString(R.string.facebook_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
