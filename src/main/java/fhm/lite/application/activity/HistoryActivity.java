/*
 * Builds the measurement history screen in code. It shows a title header, a framed
 * HistoryGraphView with a scale image, a row of up to seven measurement dates from
 * FHMLiteApplication.getDate, Twitter and Facebook share buttons, and a button back to
 * TitleActivity. The views are stacked in one RelativeLayout through BELOW rules keyed on ids set
 * during onCreate. Every button routes to onClick, which tells them apart by string tag. Sharing
 * posts the graph from mHgv after a confirm dialog, logging in first through TwitterLoginActivity
 * (request code 2) or Facebook authorize when the saved use flag is off. Release detaches the
 * bitmaps and drawables kept in the temp lists when the activity is destroyed.
 */
package fhm.lite.application.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;
import fhm.lite.application.facebook.FacebookManager;
import fhm.lite.application.twitter.TwitterLoginActivity;
import fhm.lite.application.twitter.TwitterManager;
import fhm.lite.application.view.BaseLayoutView;
import fhm.lite.application.view.HistoryGraphView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * These tags are passed to the button factories and compared in onClick; a button whose tag
	 * matches none of them does nothing when tapped.
	 */
	private final String TAG_BUTTON_TWITTER = "btn_twitter";
	private final String TAG_BUTTON_FACEBOOK = "btn_facebook";
	private final String TAG_BUTTON_TOP = "btn_top";
	private final int[] HEALTHSTATE = { R.string.health_state_1, R.string.health_state_2, R.string.health_state_3, R.string.health_state_4, R.string.health_state_5 };
	/**
	 * The Facebook session object has its token loaded at creation, and LoginDialogListener saves
	 * or clears that token after authorize.
	 */
	private Facebook mFacebook = null;
	private HistoryGraphView mHgv = null;
	private int mHealthID = -1;
	/**
	 * True from onBackPressed until the next onResume; while it is set onClick ignores taps, so a
	 * tap during back navigation cannot open another screen or dialog.
	 */
	private boolean mIsBack = false;
	/**
	 * Every decoded ImageView and ImageButton is added to these lists so Release can detach their
	 * bitmaps and backgrounds on destroy.
	 */
	private ArrayList<ImageView> mImageTmpList = null;
	private ArrayList<ImageButton> mImageButtonTmpList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// The stored token is loaded before any button can be tapped, so a session that is still
		// valid can post without authorize.
		FacebookManager.loadToken(mFacebook, getApplicationContext());

		mImageTmpList = new ArrayList<ImageView>();
		mImageButtonTmpList = new ArrayList<ImageButton>();

		// 下地作成
		BaseLayoutView baseView = new BaseLayoutView(this);
		setContentView(baseView);

		// ベース作成
		RelativeLayout.LayoutParams r_params = null;

		RelativeLayout layout = new RelativeLayout(getApplicationContext());
		layout.setBackgroundResource(R.drawable.bg_white);
		baseView.addMainView(layout);

		// ヘッダ作成
		RelativeLayout header = new RelativeLayout(getApplicationContext());
		// The id lets the title image be placed BELOW the header; each later block likewise
		// depends on the id set by the block before it, so removing a setId breaks the stacking.
		header.setId(R.id.header);
		header.setBackgroundResource(R.drawable.title_bar);
		r_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, FHMLiteApplication.scaleChange(48));
		r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(header, r_params);

		{
			// タイトルテキスト作成
			TextView title = new TextView(getApplicationContext());
			title.setTextColor(Color.WHITE);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(30));
			title.setText(getString(R.string.app_name));

			r_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			r_params.addRule(RelativeLayout.CENTER_VERTICAL);
			r_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			r_params.setMargins(FHMLiteApplication.scaleChange(17), 0, 0, 0);
			header.addView(title, r_params);
		}

		Bitmap bm;
		{
			// 画像貼り付け
			bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.title_kekkarireki, FHMLiteApplication.OPTIONS));
			ImageView iv = new ImageView(getApplicationContext());
			iv.setId(R.id.title_drawable);
			iv.setImageBitmap(bm);
			r_params = new RelativeLayout.LayoutParams(bm.getWidth(), bm.getHeight());
			r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			r_params.addRule(RelativeLayout.BELOW, R.id.header);
			r_params.setMargins(0, FHMLiteApplication.scaleChange(5), 0, 0);
			layout.addView(iv, r_params);
			mImageTmpList.add(iv);
		}

		{
			// 枠作成
			RelativeLayout waku = new RelativeLayout(getApplicationContext());
			waku.setId(R.id.waku);
			waku.setBackgroundResource(R.drawable.vas_waku_9);
			waku.setPadding(0, 0, 0, 0);
			r_params = new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(680), FHMLiteApplication.scaleChange(592));
			r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			r_params.addRule(RelativeLayout.BELOW, R.id.title_drawable);
			r_params.setMargins(0, FHMLiteApplication.scaleChange(15), 0, 0);
			layout.addView(waku, r_params);

			{
				// 数値画像作成
				bm = FHMLiteApplication.resizeBitmap(getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.graph_namber, FHMLiteApplication.OPTIONS));
				ImageView iv = new ImageView(getApplicationContext());
				iv.setImageBitmap(bm);
				r_params = new RelativeLayout.LayoutParams(bm.getWidth(), bm.getHeight());
				r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				r_params.addRule(RelativeLayout.ALIGN_LEFT);
				r_params.setMargins(FHMLiteApplication.scaleChange(24), FHMLiteApplication.scaleChange(29), 0, 0);
				waku.addView(iv, r_params);
				mImageTmpList.add(iv);
			}

			{
				// グラフ作成
				mHgv = new HistoryGraphView(getApplicationContext());
				r_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				r_params.addRule(RelativeLayout.ALIGN_LEFT);
				r_params.setMargins(FHMLiteApplication.scaleChange(82), FHMLiteApplication.scaleChange(40), 0, 0);
				waku.addView(mHgv, r_params);
			}

			{
				// 最新の測定日
				LinearLayout wholeLayout = new LinearLayout(getApplicationContext());
				wholeLayout.setOrientation(LinearLayout.HORIZONTAL);
				r_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				r_params.setMargins(FHMLiteApplication.scaleChange(84), FHMLiteApplication.scaleChange(473), 0, 0);
				waku.addView(wholeLayout, r_params);

				// Slots 0 to 6 are read; a slot whose time is 0 or negative is skipped, so at most
				// seven columns appear and an empty slot leaves no gap.
				for (int i = 0; i < 7; i++)
				{
					Date date = new Date(FHMLiteApplication.getDate(getApplicationContext(), i));

					if (date.getTime() > 0)
					{
						LinearLayout individualLayout = new LinearLayout(getApplicationContext());
						individualLayout.setOrientation(LinearLayout.VERTICAL);
						individualLayout.setGravity(Gravity.CENTER);
						individualLayout.setPadding(0, 0, 0, 0);
						LayoutParams params = new LayoutParams(FHMLiteApplication.scaleChange(72), FHMLiteApplication.scaleChange(95));

						// The left spacing depends on the slot index rather than on how many
						// columns were added, so if slot 0 is skipped the first visible column
						// still gets the spacing.
						if (i > 0)	params.setMargins(FHMLiteApplication.scaleChange(9), 0, 0, 0);
						wholeLayout.addView(individualLayout, params);

						{
							// 日付表示
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy\nMM/dd");
							TextView dateText = new TextView(getApplicationContext());
							dateText.setGravity(Gravity.CENTER);
							dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(22));
							dateText.setTextColor(0xff604320);
							dateText.setText(sdf.format(date));
							individualLayout.addView(dateText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						}

						{
							// 時刻表示
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							TextView timeText = new TextView(getApplicationContext());
							timeText.setGravity(Gravity.CENTER_HORIZONTAL);
							timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(25));
							timeText.setTextColor(0xff604320);
							// BufferType.SPANNABLE keeps the underline span from getSpannableText
							// on the displayed time.
							timeText.setText(getSpannableText(sdf.format(date)), BufferType.SPANNABLE);
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							individualLayout.addView(timeText, params1);
						}
					}
				}
			}
		}

		{
			// SNS関連作成
			LinearLayout snsLayout = new LinearLayout(getApplicationContext());
			snsLayout.setId(R.id.sns_layout);
			snsLayout.setOrientation(LinearLayout.HORIZONTAL);
			snsLayout.setGravity(Gravity.CENTER);
			snsLayout.setPadding(0, 0, 0, 0);
			r_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			r_params.addRule(RelativeLayout.BELOW, R.id.waku);
			r_params.setMargins(0, FHMLiteApplication.scaleChange(15), 0, 0);
			layout.addView(snsLayout, r_params);

			{
				// twitterボタン作成
				ImageButton ib = FHMLiteApplication.createImageButton(getApplicationContext(), R.drawable.bt_twitter, R.drawable.bt_twitter_tap, TAG_BUTTON_TWITTER, this);
				// Relies on createImageButton having set layout params on the button; their width
				// and height are copied into LinearLayout params because snsLayout is a
				// LinearLayout.
				LayoutParams params = new LayoutParams(ib.getLayoutParams().width, ib.getLayoutParams().height);
				snsLayout.addView(ib, params);
				mImageButtonTmpList.add(ib);
			}

			{
				// facebookボタン作成
				ImageButton ib = FHMLiteApplication.createImageButton(getApplicationContext(), R.drawable.bt_facebook, R.drawable.bt_facebook_tap, TAG_BUTTON_FACEBOOK, this);
				LayoutParams params = new LayoutParams(ib.getLayoutParams().width, ib.getLayoutParams().height);
				params.setMargins(FHMLiteApplication.scaleChange(33), 0, 0, 0);
				snsLayout.addView(ib, params);
				mImageButtonTmpList.add(ib);
			}
		}

		{
			// トップに戻るボタン
			Button btn = FHMLiteApplication.createNinePatchButton(getApplicationContext(), R.drawable.on_bt, R.drawable.off_bt, TAG_BUTTON_TOP, this);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(48));
			btn.setTextColor(Color.WHITE);
			btn.setText(getString(R.string.btn_top));
			r_params = new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(566), FHMLiteApplication.scaleChange(115));
			r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			r_params.addRule(RelativeLayout.BELOW, R.id.sns_layout);
			r_params.setMargins(0, FHMLiteApplication.scaleChange(12), 0, 0);
			layout.addView(btn, r_params);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Re-enables clicks and reloads both SNS use flags, so a login completed elsewhere is seen
		// when this screen returns.
		mIsBack = false;
		TwitterManager.loadIsTwitterUse(getApplicationContext());
		FacebookManager.loadIsFacebookUse(getApplicationContext());
	}

	@Override
	protected void onDestroy()
	{
		Release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		String message;
		// Only request code 2, from the TwitterLoginActivity started in the Twitter dialog, is
		// handled. The use flag is checked instead of resultCode, so the tweet goes out only if
		// the flag is true after login.
		switch (requestCode)
		{
			case 2:
				if (TwitterManager.getIsTwitterUse())
				{
					message = getString(R.string.submit_message_test) + getString(R.string.twitter_hash_tag);
					TwitterManager.tweet(this, message, mHgv.getHistoryGraph());
				}
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		mIsBack = true;
		super.onBackPressed();
	}

	/**
	 * Every button created in onCreate registers this activity as its listener, and this method
	 * dispatches on the view's tag.
	 */
	@Override
	public void onClick(View v)
	{
		if (!mIsBack)
		{
			if (v.getTag().equals(TAG_BUTTON_TOP))
			{
				// トップに戻る
				Intent intent = new Intent(getApplicationContext(), TitleActivity.class);
				// CLEAR_TOP finishes the activities above an existing TitleActivity in the back
				// stack instead of stacking a new copy on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if (v.getTag().equals(TAG_BUTTON_TWITTER))
			{
				// twitter
				mHealthID = mHgv.getRecentlyValuation() - 1;
				if (mHealthID >= 0)
				{
					// When isSubmitHistoryGraph reports true, only the finished toast is shown and
					// no dialog opens; the Facebook branch has no such check.
					if (!FHMLiteApplication.isSubmitHistoryGraph())
					{
						new AlertDialog.Builder(this).setMessage(getString(R.string.twitter_alert_message_history)).setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// With the Twitter flag set the graph is tweeted at once;
								// otherwise the login screen starts and onActivityResult tweets
								// after it returns.
								if (TwitterManager.getIsTwitterUse())
								{
									String message = getString(R.string.submit_message_test) + getString(R.string.twitter_hash_tag);
									TwitterManager.tweet(HistoryActivity.this, message, mHgv.getHistoryGraph());
								}
								else
								{
									Intent intent = new Intent(getApplicationContext(), TwitterLoginActivity.class);
									startActivityForResult(intent, 2);
								}
							}
						}).setNegativeButton(getString(R.string.btn_no), null).create().show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.submit_history_finished), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.submit_no_history), Toast.LENGTH_SHORT).show();
				}
			}
			else if (v.getTag().equals(TAG_BUTTON_FACEBOOK))
			{
				// facebook
				mHealthID = mHgv.getRecentlyValuation() - 1;
				if (mHealthID >= 0)
				{
					new AlertDialog.Builder(this).setMessage(getString(R.string.facebook_alert_message_history)).setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (FacebookManager.getIsFacebookUse())
							{
								FacebookManager.submitMessage(HistoryActivity.this, mFacebook, getString(R.string.submit_message_test), mHgv.getHistoryGraph());
							}
							else
							{
								// Without a saved Facebook session, login goes through the forced
								// dialog flow, and the outcome arrives in a new
								// LoginDialogListener.
								mFacebook.authorize(HistoryActivity.this, FacebookManager.PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
							}
						}
					}).setNegativeButton(getString(R.string.btn_no), null).create().show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.submit_no_history), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * A valid session after authorize posts the graph and then saves the token; an invalid one
	 * clears the saved token; any error shows one failure toast.
	 */
	private class LoginDialogListener implements DialogListener
	{
		/**
		 * Limits showFailToast to one toast per listener; each authorize call gets a fresh
		 * listener, so the limit applies per login attempt.
		 */
		private boolean isFail = false;

		@Override
		public void onComplete(Bundle values)
		{
			if (mFacebook.isSessionValid())
			{
				FacebookManager.submitMessage(HistoryActivity.this, mFacebook, getString(R.string.submit_message_test), mHgv.getHistoryGraph());
				FacebookManager.saveToken(mFacebook, getApplicationContext());
			}
			else
			{
				FacebookManager.clearToken(getApplicationContext());
				showFailToast();
			}
		}

		@Override
		public void onFacebookError(FacebookError error)
		{
			showFailToast();
		}

		@Override
		public void onError(DialogError error)
		{
			showFailToast();
		}

		/**
		 * Cancelling leaves the token and the use flag unchanged and shows nothing.
		 */
		@Override
		public void onCancel()
		{
		}

		private void showFailToast()
		{
			if (!isFail)
			{
				isFail = true;
				Toast.makeText(getApplicationContext(), getString(R.string.facebook_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called from onDestroy before super. It drops bitmaps from the image views, unhooks
	 * background drawables so they no longer reference their views, then nulls the lists, graph
	 * view and Facebook object. Each block checks for null, so a second call does nothing.
	 */
	private void Release()
	{
		if (mImageTmpList != null)
		{
			for (int i = 0; i < mImageTmpList.size(); i++)
			{
				mImageTmpList.get(i).setImageBitmap(null);
			}
			mImageTmpList.clear();
			mImageTmpList = null;
		}

		if (mImageButtonTmpList != null)
		{
			for (int i = 0; i < mImageButtonTmpList.size(); i++)
			{
				// Clearing the callback first detaches the drawable from the view before the view
				// drops its background.
				mImageButtonTmpList.get(i).getBackground().setCallback(null);
				mImageButtonTmpList.get(i).setBackgroundDrawable(null);
			}
			mImageButtonTmpList.clear();
			mImageButtonTmpList = null;
		}

		if (mHgv != null)
		{
			mHgv.getBackground().setCallback(null);
			mHgv.setBackgroundDrawable(null);
			mHgv = null;
		}

		if (mFacebook != null)
		{
			mFacebook = null;
		}
	}

	/**
	 * 下線付きSpannable文字列を取得
	 * 
	 * @param text
	 * @return　下線付きSpannable文字列
	 */
	private Spannable getSpannableText(String text)
	{
		// A null text becomes empty, giving a zero-length span instead of failing on
		// text.length().
		if (text == null)	text = "";
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		UnderlineSpan us = new UnderlineSpan();
		// The span covers the whole string; getSpanFlags on a span not yet attached returns 0, so
		// the span is set with no flags.
		spannable.setSpan(us, 0, text.length(), spannable.getSpanFlags(us));
		return spannable;
	}
}
