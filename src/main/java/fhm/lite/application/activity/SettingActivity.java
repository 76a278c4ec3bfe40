/*
 * Builds the settings screen in code and links its controls to the Facebook, Twitter, history and
 * reminder managers. onCreate lays out a header, a left column of labels, a right column of on/off
 * buttons, a time picker and a row of seven day buttons. onResume then loads the saved Twitter and
 * reminder state into those controls, while the Facebook button's state is read only once, in
 * onCreate. Clicks are dispatched by view tag in onClick, and onPause writes the picker, day and
 * on/off state back through setAlarm. Twitter login reports back through onActivityResult with
 * request code 2, and Facebook login reports through LoginDialogListener.
 */
package fhm.lite.application.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import fhm.lite.application.manager.AlarmNotificationManager;
import fhm.lite.application.twitter.TwitterLoginActivity;
import fhm.lite.application.twitter.TwitterManager;
import fhm.lite.application.view.BaseLayoutView;
import fhm.lite.application.view.CustomTimePicker;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;

public class SettingActivity extends BaseActivity implements View.OnClickListener
{
	/** ボタンタグ：Facebook */
	private final String TAG_BUTTON_FACEBOOK = "btn_facebook";
	/** ボタンタグ：Twitter */
	private final String TAG_BUTTON_TWITTER = "btn_twitter";
	/** ボタンタグ：履歴リセット */
	private final String TAG_BUTTON_HISTORY = "btn_history";
	/** ボタンタグ：リマインダー */
	private final String TAG_BUTTON_ALARM = "btn_alarm";
	/** ボタンタグ：曜日（月～日） */
	private final String[] TAG_BUTTON_WEEKS = {"btn_week_1", "btn_week_2", "btn_week_3", "btn_week_4", "btn_week_5", "btn_week_6", "btn_week_7"};
	
	/** Twitterインスタンス */
	private Twitter mTwitter = null;
	/** Facebookインスタンス */
	private Facebook mFacebook = null;
	
	/** リマインダー 利用ボタン */
	private Button mAlarmUseBtn = null;
	/** Twitterボタン */
	private Button mTwitterBtn = null;
	/** Facebookボタン */
	private Button mFacebookBtn = null;

	/** 時間設定用 ピッカー */
	private CustomTimePicker mTimePicker = null;
	/** 曜日ボタン（月～日）リスト */
	private ArrayList<Button> mWeekBtnList = null;
	
	/** リマインダー 動作フラグ */
	private boolean mIsAlarmStart = false;
	/** BackKey 押下フラグ */
	private boolean mIsBack = false;
	
	
	/**
	 * Builds the whole view tree in code, with every size, margin and text size passed through
	 * FHMLiteApplication.scaleChange. The ids set on the header, the label column and the picker
	 * are what the later RelativeLayout BELOW rules point to, so changing one of them moves every
	 * view placed under it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/** 表示文字列コード */
		final int[] SETTING_TEXT = {
				R.string.setting_facebook, 
				R.string.setting_twitter, 
				R.string.setting_history, 
				R.string.setting_alarm_notice, 
				R.string.setting_alarm_setting};
		// Day labels in the same order as TAG_BUTTON_WEEKS; the length of this array decides how
		// many day buttons the loop further down creates.
		final int[] WEEK_TEXT = {
				R.string.week_1, 
				R.string.week_2, 
				R.string.week_3, 
				R.string.week_4, 
				R.string.week_5, 
				R.string.week_6, 
				R.string.week_7};
		
		setIsFinish(true);
		
		// Both SDK objects are created once per activity instance and are shared by the click
		// handlers and LoginDialogListener.
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mTwitter = new TwitterFactory().getInstance();
		
		BaseLayoutView baseView = new BaseLayoutView(this);
		setContentView(baseView);
		
		RelativeLayout layout = new RelativeLayout(getApplicationContext());
		layout.setBackgroundResource(R.drawable.bg_white);
		baseView.addMainView(layout);
		
		// ヘッダー部分
		{
			RelativeLayout header = new RelativeLayout(getApplicationContext());
			header.setId(R.id.header);
			header.setBackgroundResource(R.drawable.title_bar);
			// The header is pinned to the top with a scaled height of 48, and both the label
			// column and the button column hang below it through R.id.header.
			RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, FHMLiteApplication.scaleChange(48));
			r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addView(header, r_params);
			
			TextView title = new TextView(getApplicationContext());
			title.setTextColor(Color.WHITE);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(30));
			title.setText(getString(R.string.title_setting));
			RelativeLayout.LayoutParams r_params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			r_params1.addRule(RelativeLayout.CENTER_VERTICAL);
			r_params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			r_params1.setMargins(FHMLiteApplication.scaleChange(17),0,0,0);
			header.addView(title, r_params1);
		}
		
		// 文字部分
		{
			LinearLayout l_layout = new LinearLayout(getApplicationContext());
			l_layout.setId(R.id.text_layout);
			l_layout.setOrientation(LinearLayout.VERTICAL);
			l_layout.setPadding(FHMLiteApplication.scaleChange(50), 0, 0, 0);
			RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			r_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			r_params.addRule(RelativeLayout.BELOW, R.id.header);
			r_params.setMargins(0, FHMLiteApplication.scaleChange(30), 0,0);
			layout.addView(l_layout, r_params);
			
			// Only the first label has no top margin; each later label sits a scaled 60 below the
			// one before it.
			for ( int i = 0; i < SETTING_TEXT.length; i++ ) {
				TextView tv = new TextView(getApplicationContext());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(40));
				tv.setTextColor(0xFF6C3C11);
				
				// Indices 3 and 4, the two reminder labels, are drawn at 90% horizontal scale.
				if (i >= 3) {
					tv.setTextScaleX(0.9f);
				}
				tv.setText(getString(SETTING_TEXT[i]));
				tv.setPadding(0, 0, 0, 0);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					params.setMargins(0, FHMLiteApplication.scaleChange(60), 0, 0);
				}
				l_layout.addView(tv, params);
			}
		}
		
		// ボタン部分
		{
			// The button column is aligned to the right edge with a scaled 50 right padding,
			// mirroring the left padding of the label column.
			LinearLayout l_layout = new LinearLayout(getApplicationContext());
			l_layout.setId(R.id.button_layout);
			l_layout.setOrientation(LinearLayout.VERTICAL);
			l_layout.setPadding(0, 0, FHMLiteApplication.scaleChange(50), 0);
			RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			r_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			r_params.addRule(RelativeLayout.BELOW, R.id.header);
			r_params.setMargins(0, FHMLiteApplication.scaleChange(25), FHMLiteApplication.scaleChange(5), 0);
			layout.addView(l_layout, r_params);
			
			// Facebook
			{
				mFacebookBtn = new Button(getApplicationContext());
				mFacebookBtn.setTag(TAG_BUTTON_FACEBOOK);
				mFacebookBtn.setGravity(Gravity.CENTER);
				mFacebookBtn.setBackgroundResource(R.drawable.btn_onoff_selector);
				mFacebookBtn.setOnClickListener(this);
				mFacebookBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(36));
				mFacebookBtn.setTextColor(getResources().getColorStateList(R.color.btn_text_color_onoff_selector));
				// The Facebook flag is loaded and applied only here, not in onResume; after this
				// point the button changes only through onClick and LoginDialogListener.
				FacebookManager.loadIsFacebookUse(getApplicationContext());
				btnPressedChange(mFacebookBtn, FacebookManager.getIsFacebookUse());
				mFacebookBtn.setPadding(0, 0, 0, 0);
				l_layout.addView(mFacebookBtn, 
						new LinearLayout.LayoutParams(
								FHMLiteApplication.scaleChange(227), 
								FHMLiteApplication.scaleChange(77)));
			}
			
			// Twitter
			{
				// No text or selected state is set here; onResume fills both from TwitterManager.
				mTwitterBtn = new Button(getApplicationContext());
				mTwitterBtn.setTag(TAG_BUTTON_TWITTER);
				mTwitterBtn.setGravity(Gravity.CENTER);
				mTwitterBtn.setBackgroundResource(R.drawable.btn_onoff_selector);
				mTwitterBtn.setOnClickListener(this);
				mTwitterBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(36));
				mTwitterBtn.setTextColor(getResources().getColorStateList(R.color.btn_text_color_onoff_selector));
				mTwitterBtn.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						FHMLiteApplication.scaleChange(227), 
						FHMLiteApplication.scaleChange(77));
				params.setMargins(0, FHMLiteApplication.scaleChange(35), 0, 0);
				l_layout.addView(mTwitterBtn, params);
			}
			
			// 履歴リセット
			{
				// The helper receives the two nine-patch drawables, the tag and this listener, and
				// onClick recognises the button by TAG_BUTTON_HISTORY.
				Button btn = FHMLiteApplication.createNinePatchButton(getApplicationContext(), 
						R.drawable.on_bt, 
						R.drawable.off_bt, 
						TAG_BUTTON_HISTORY, 
						this);
				btn.setGravity(Gravity.CENTER);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(36));
				btn.setTextColor(getResources().getColorStateList(R.color.btn_text_color_onoff_selector));
				btn.setText(getString(R.string.btn_reset));
				btn.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						FHMLiteApplication.scaleChange(227), 
						FHMLiteApplication.scaleChange(77));
				params.setMargins(0, FHMLiteApplication.scaleChange(35), 0, 0);
				l_layout.addView(btn, params);
			}
			
			// リマインダー 利用ボタン
			{
				// As with Twitter, the state and On/Off text of this button are applied in
				// onResume from AlarmNotificationManager.
				mAlarmUseBtn = new Button(getApplicationContext());
				mAlarmUseBtn.setTag(TAG_BUTTON_ALARM);
				mAlarmUseBtn.setGravity(Gravity.CENTER);
				mAlarmUseBtn.setBackgroundResource(R.drawable.btn_onoff_selector);
				mAlarmUseBtn.setOnClickListener(this);
				mAlarmUseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(36));
				mAlarmUseBtn.setTextColor(getResources().getColorStateList(R.color.btn_text_color_onoff_selector));
				mAlarmUseBtn.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						FHMLiteApplication.scaleChange(227), 
						FHMLiteApplication.scaleChange(77));
				params.setMargins(0, FHMLiteApplication.scaleChange(35), 0, 0);
				l_layout.addView(mAlarmUseBtn, params);
			}
		}
		
		// リマインダー 時間設定
		{
			// The picker is centred horizontally below the label column (R.id.text_layout), and
			// its id anchors the day row beneath it.
			mTimePicker = new CustomTimePicker(getApplicationContext());
			mTimePicker.setId(R.id.time_picker);
			RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			r_params.addRule(RelativeLayout.BELOW, R.id.text_layout);
			r_params.setMargins(0, FHMLiteApplication.scaleChange(30), 0, 0);
			layout.addView(mTimePicker, r_params);
		}
		
		// リマインダー 曜日設定
		{
			LinearLayout l_layout = new LinearLayout(getApplicationContext());
			l_layout.setOrientation(LinearLayout.HORIZONTAL);
			l_layout.setGravity(Gravity.CENTER);
			l_layout.setPadding(0, 0, 0, 0);
			RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			r_params.addRule(RelativeLayout.BELOW, R.id.time_picker);
			r_params.setMargins(0, FHMLiteApplication.scaleChange(35), 0, 0);
			layout.addView(l_layout, r_params);
			
			// Buttons are added in creation order, so index i in this list matches index i of the
			// manager's week list in onResume and setAlarm.
			mWeekBtnList = new ArrayList<Button>();
			for ( int i = 0; i < WEEK_TEXT.length; i++ ) {
				Button btn = new Button(getApplicationContext());
				btn.setTag(TAG_BUTTON_WEEKS[i]);
				btn.setBackgroundResource(R.drawable.btn_week_selector);
				btn.setOnClickListener(this);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(42));
				// The sixth and seventh buttons get one fixed colour each in place of the on/off
				// colour list, so their text colour does not change when selected; the other five
				// follow the selector.
				if ( i == 5 ) {
					btn.setTextColor(0xFF176CEB);
				} else if ( i == 6 ) {
					btn.setTextColor(0xFFEB6C84);
				} else {
					btn.setTextColor(getResources().getColorStateList(R.color.btn_text_color_onoff_selector));
				}
				
				btn.setText(WEEK_TEXT[i]);
				btn.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						FHMLiteApplication.scaleChange(85), 
						FHMLiteApplication.scaleChange(88));
				if (i > 0) {
					params.setMargins(FHMLiteApplication.scaleChange(10), 0, 0, 0);
				}
				l_layout.addView(btn, params);
				mWeekBtnList.add(btn);
			}
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Clears the back flag so that onClick, which ignores every click while mIsBack is true,
		// accepts clicks again.
		mIsBack = false;
		
		// Twitter and reminder state are reloaded on each resume, so a login made in
		// TwitterLoginActivity shows on the button once this screen comes back.
		TwitterManager.loadIsTwitterUse(getApplicationContext());
		btnPressedChange(mTwitterBtn, TwitterManager.getIsTwitterUse());
		
		AlarmNotificationManager.loadAlarmInfo(getApplicationContext());
		btnPressedChange(mAlarmUseBtn, AlarmNotificationManager.getIsUse());
		
		// Copies the saved day flags onto the buttons by index; a saved list longer than the seven
		// buttons would make mWeekBtnList.get throw IndexOutOfBoundsException.
		mTimePicker.setHour(AlarmNotificationManager.getHour());
		ArrayList<Boolean> weekUseList = AlarmNotificationManager.getWeekList();
		for ( int i = 0; i < weekUseList.size(); i++ ) {
			mWeekBtnList.get(i).setSelected(weekUseList.get(i));
		}
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Every pause saves the current picker, day and on/off state. The alarm is then restarted
		// whenever it is on, so an hour or day set edited after switching it on is picked up.
		setAlarm();
		if ( mAlarmUseBtn.isSelected() ) {
			AlarmNotificationManager.startAlarmNotification(this, false);
		}
	}


	@Override
	protected void onDestroy()
	{
		// Drops the references held by this activity before the base class finishes destruction.
		Release();
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the one onClick uses to start TwitterLoginActivity. Because
		// onActivityResult runs before onResume, the toast depends on the flag TwitterManager
		// holds at this moment, not on a fresh load.
		if ( requestCode == 2 && TwitterManager.getIsTwitterUse() ) {
			Toast.makeText(getApplicationContext(), getString(R.string.twitter_success), Toast.LENGTH_SHORT).show();
		}
		if (mFacebook.isSessionValid()) {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}


	@Override
	public void onBackPressed()
	{
		// Set before super so that any click arriving while the screen is closing is ignored in
		// onClick.
		mIsBack = true;
		super.onBackPressed();
	}


	@Override
	public void onClick(View v)
	{
		// All dispatch compares the view's tag string, so each view given this listener has to
		// carry a non-null tag.
		if ( !mIsBack ) {
			if (v.getTag().equals(TAG_BUTTON_FACEBOOK)) {
				Button btn = (Button) v;
				// A selected button means logged in. Switching off logs out, with any exception
				// swallowed so the stored token is still cleared. Switching on only opens the
				// forced login dialog; the button turns on later, in
				// LoginDialogListener.onComplete.
				if (btn.isSelected()) {
					btnPressedChange(btn, false);
					try {
						mFacebook.logout(getApplicationContext());
					} catch (Exception e) {
					}
					FacebookManager.clearToken(getApplicationContext());
				} else {
					mFacebook.authorize(this, FacebookManager.PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
				}
			} else if (v.getTag().equals(TAG_BUTTON_TWITTER)) {
				Button btn = (Button) v;
				// Switching off shuts down the Twitter instance and clears the stored token.
				// Switching on launches TwitterLoginActivity with request code 2, and the new
				// state reaches the button through onResume.
				if ( btn.isSelected() ) {
					btnPressedChange(btn, false);
					mTwitter.shutdown();
					TwitterManager.clearToken(getApplicationContext());
				} else {
					Intent intent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
					startActivityForResult(intent, 2);
				}
				
			} else if ( v.getTag().equals(TAG_BUTTON_HISTORY) ) {
				// History is cleared only from the yes button; the no button has no listener, so
				// it just closes the dialog.
				new AlertDialog.Builder(this)
				.setMessage(getString(R.string.alert_history_delete))
				.setPositiveButton(
						getString(R.string.btn_yes), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FHMLiteApplication.clearHistory(getApplicationContext());
							}
						})
				.setNegativeButton(getString(R.string.btn_no), null)
				.create()
				.show();
			} else if ( v.getTag().equals(TAG_BUTTON_ALARM) ) {
				Button btn = (Button) v;
				// Flips the button first, then acts on its new state. Turning it on saves the
				// current hour and days before starting the alarm, and turning it off stops the
				// alarm. The save in onPause still runs afterwards either way.
				btnPressedChange(btn, !btn.isSelected());
				if ( btn.isSelected() ) {
					if ( !mIsAlarmStart ) {
						mIsAlarmStart = true;
						setAlarm();
						AlarmNotificationManager.startAlarmNotification(this, false);
					}
				} else {
					mIsAlarmStart = false;
					AlarmNotificationManager.stopAlarmNotification(this);
				}
			} else if ( v.getTag().equals(TAG_BUTTON_WEEKS[0]) ) {
				// Day buttons only toggle their selected state; nothing is stored until setAlarm
				// runs, on pause or when the reminder is switched on.
				Button btn = (Button) v;
				btn.setSelected( btn.isSelected() ? false : true );
			} else if ( v.getTag().equals(TAG_BUTTON_WEEKS[1]) ) {
				Button btn = (Button) v;
				btn.setSelected( btn.isSelected() ? false : true );
			} else if ( v.getTag().equals(TAG_BUTTON_WEEKS[2]) ) {
				Button btn = (Button) v;
				btn.setSelected( btn.isSelected() ? false : true );
			} else if ( v.getTag().equals(TAG_BUTTON_WEEKS[3]) ) {
				Button btn = (Button) v;
				btn.setSelected( btn.isSelected() ? false : true );
			} else if ( v.getTag().equals(TAG_BUTTON_WEEKS[4]) ) {
				Button btn = (Button) v;
				btn.setSelected( btn.isSelected() ? false : true );
			} else if ( v.getTag().equals(TAG_BUTTON_WEEKS[5]) ) {
				Button btn = (Button) v;
				btn.setSelected( btn.isSelected() ? false : true );
			} else if ( v.getTag().equals(TAG_BUTTON_WEEKS[6]) ) {
				Button btn = (Button) v;
				btn.setSelected( btn.isSelected() ? false : true );
			}
		}
	}
	
	
	/**
	 * Keeps the selected state and the On/Off text in step; a null button is ignored.
	 */
	private void btnPressedChange(Button btn, boolean isSelected)
	{
		if ( btn != null ) {
			btn.setSelected(isSelected);
			if (isSelected) {
				btn.setText(getString(R.string.btn_on));
			} else {
				btn.setText(getString(R.string.btn_off));
			}
		}
	}
	
	
	/**
	 * リマインダー設定
	 */
	private void setAlarm()
	{
		// Writes the on/off flag, the hour and the day flags into AlarmNotificationManager, then
		// persists them, so saveAlarmInfo has to come last. The week list is fetched from the
		// manager and overwritten in place by index, which assumes it has no more entries than
		// mWeekBtnList.
		AlarmNotificationManager.setIsUse(mAlarmUseBtn.isSelected());
		AlarmNotificationManager.setHour(mTimePicker.getHour());
		ArrayList<Boolean> weekUseList = AlarmNotificationManager.getWeekList();
		for ( int i = 0; i < weekUseList.size(); i++ ) {
			weekUseList.set(i, mWeekBtnList.get(i).isSelected());
		}
		AlarmNotificationManager.setWeekList(weekUseList);
		AlarmNotificationManager.saveAlarmInfo(getApplicationContext());
	}


	/**
	 * 開放処理
	 */
	private void Release()
	{
		// Called only from onDestroy; clears the SDK objects and the view references and empties
		// the day-button list before dropping it.
		mFacebook = null;
		mTwitter = null;
		mAlarmUseBtn = null;
		mFacebookBtn = null;
		mTwitterBtn = null;
		mTimePicker = null;
		if ( mWeekBtnList != null ) {
			mWeekBtnList.clear();
			mWeekBtnList = null;
		}
	}
	
	
	// FacebookListener
	private class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * A new listener is created for each authorize call, so this flag limits the failure toast
		 * to one per login attempt even when several error callbacks fire.
		 */
		private boolean isFail = false;
		
		@Override
		public void onComplete(Bundle values) {
			// The dialog can complete without a valid session; that case counts as a failure,
			// clearing any stored token and leaving the button off.
			if (mFacebook.isSessionValid()) {
				FacebookManager.saveToken(mFacebook, getApplicationContext());
				btnPressedChange(mFacebookBtn, true);
				Toast.makeText(getApplicationContext(), getString(R.string.facebook_success), Toast.LENGTH_SHORT).show();
			} else {
				FacebookManager.clearToken(getApplicationContext());
				btnPressedChange(mFacebookBtn, false);
				showFailToast();
			}
		}
		@Override
		public void onFacebookError(FacebookError e) {
			showFailToast();
			e.printStackTrace();
		}
		@Override
		public void onError(DialogError e) {
			showFailToast();
			e.printStackTrace();
		}
		/**
		 * Cancelling the dialog leaves both the button and the stored token unchanged.
		 */
		@Override
		public void onCancel() {
		}
		
		private void showFailToast() {
			if ( !isFail ) {
				isFail = true;
				Toast.makeText(getApplicationContext(), getString(R.string.facebook_fail), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
}
