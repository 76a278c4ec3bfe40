package fhm.lite.application.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
 * The activity is also the click listener for its web button.
 */
public class FHMInformationActivity extends BaseActivity implements OnClickListener{

	/**
	 * Tag given to the web button when it is created, and compared in onClick to recognise that
	 * button.
	 */
	private final String TAG_BUTTON_WEB = "btn_web";
	// Set while the activity is being left via back, so clicks are ignored
	private boolean mIsBack = false;
	/**
	 * Image views that hold decoded bitmaps; filled in onCreate, then emptied and set to null by
	 * Release.
	 */
	private ArrayList<ImageView> mImageTmpList = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must exist before the first image view is added to it below.
		this.mImageTmpList = new ArrayList<ImageView>();
		setIsFinish(true);
		BaseLayoutView baseView = new BaseLayoutView(this);
		this.setContentView(baseView);
		// Root of the screen; later children are placed against each other by id through
		// RelativeLayout rules, so the ids set on the header, frame and button must stay distinct.
		RelativeLayout layout = new RelativeLayout(this.getApplicationContext());
		layout.setBackgroundResource(R.drawable.bg_white);
		baseView.addMainView(layout);

		RelativeLayout header = new RelativeLayout(this.getApplicationContext());
		header.setId(R.id.header);
		header.setBackgroundResource(R.drawable.title_bar);
		// Header spans the full width at a scaled height of 48 and is pinned to the top; the frame
		// is placed BELOW its id.
		RelativeLayout.LayoutParams r_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, FHMLiteApplication.scaleChange(48));
		r_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layout.addView(header, r_params);

		TextView title = new TextView(this.getApplicationContext());
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(30));
		title.setText(getString(R.string.title_app_information));
		r_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		r_params.addRule(RelativeLayout.CENTER_VERTICAL );
		r_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		r_params.setMargins(FHMLiteApplication.scaleChange(17), 0, 0, 0);
		header.addView(title, r_params);

		// Vertical, horizontally centred column for the logo, headings and text; it has a fixed
		// scaled size of 640 by 740, and the button is anchored BELOW its id.
		LinearLayout waku = new LinearLayout(this.getApplicationContext());
		waku.setId(R.id.waku);
		waku.setBackgroundResource(R.drawable.vas_waku_9);
		waku.setOrientation(LinearLayout.VERTICAL);
		waku.setGravity(Gravity.CENTER_HORIZONTAL);
		waku.setPadding(0, 0, 0, 0);
		r_params = new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(640), FHMLiteApplication.scaleChange(740));
		r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params.addRule(RelativeLayout.BELOW, R.id.header);
		r_params.setMargins(0, FHMLiteApplication.scaleChange(25), 0, 0);
		layout.addView(waku, r_params);
		
		// Decode, resize, then give the view params the bitmap's own width and height so the view
		// matches the picture exactly; the same steps repeat for each image.
		Bitmap bm = FHMLiteApplication.resizeBitmap(this.getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.logo_before, FHMLiteApplication.OPTIONS));
		ImageView iv = new ImageView(this.getApplicationContext());
		iv.setImageBitmap(bm);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		params.setMargins(0, FHMLiteApplication.scaleChange(46), 0, 0);
		waku.addView(iv, params);
		// Recorded so Release can detach the bitmap later; any new image view needs the same step.
		this.mImageTmpList.add(iv);

		bm = FHMLiteApplication.resizeBitmap(this.getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.about_appli, FHMLiteApplication.OPTIONS));
		iv = new ImageView(this.getApplicationContext());
		iv.setImageBitmap(bm);
		params = new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		params.setMargins(0, FHMLiteApplication.scaleChange(56), 0, 0);
		waku.addView(iv, params);
		this.mImageTmpList.add(iv);

		TextView text = new TextView(this.getApplicationContext());
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(21));
		text.setTextColor(Color.BLACK);
		text.setText(getString(R.string.text_about_app));
		// Text wraps at a scaled width of 580, which fits inside the 640-wide frame.
		params = new LinearLayout.LayoutParams(FHMLiteApplication.scaleChange(580), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, FHMLiteApplication.scaleChange(20), 0, 0);
		waku.addView(text, params);

		bm = FHMLiteApplication.resizeBitmap(this.getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.about_flicker, FHMLiteApplication.OPTIONS));
		iv = new ImageView(this.getApplicationContext());
		iv.setImageBitmap(bm);
		params = new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		params.setMargins(0, FHMLiteApplication.scaleChange(20), 0, 0);
		waku.addView(iv, params);
		this.mImageTmpList.add(iv);

		text = new TextView(this.getApplicationContext());
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(21));
		text.setTextColor(Color.BLACK);
		text.setText(getString(R.string.text_about_flicker));
		params = new LinearLayout.LayoutParams(FHMLiteApplication.scaleChange(580), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, FHMLiteApplication.scaleChange(20), 0, 0);
		waku.addView(text, params);

		// This activity is passed as the listener and TAG_BUTTON_WEB as the tag, which onClick
		// depends on.
		Button btn = FHMLiteApplication.createNinePatchButton(this.getApplicationContext(), 
				R.drawable.on_bt, R.drawable.off_bt, TAG_BUTTON_WEB, this);
		btn.setId(R.id.btn_web);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(40));
		btn.setTextColor(Color.WHITE);
		btn.setText(getString(R.string.btn_web));
		r_params = new RelativeLayout.LayoutParams(FHMLiteApplication.scaleChange(570), FHMLiteApplication.scaleChange(115));
		r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params.addRule(RelativeLayout.BELOW, R.id.waku);
		r_params.setMargins(0, FHMLiteApplication.scaleChange(20), 0, 0);
		layout.addView(btn, r_params);
		
		bm = FHMLiteApplication.resizeBitmap(this.getApplicationContext(), BitmapFactory.decodeResource(getResources(), R.drawable.copyright, FHMLiteApplication.OPTIONS));
		iv = new ImageView(this.getApplicationContext());
		iv.setImageBitmap(bm);
		r_params = new RelativeLayout.LayoutParams(bm.getWidth(), bm.getHeight());
		r_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		r_params.addRule(RelativeLayout.BELOW, R.id.btn_web);
		r_params.setMargins(0, FHMLiteApplication.scaleChange(4), 0, 0);
		layout.addView(iv, r_params);
		this.mImageTmpList.add(iv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables clicks each time the activity comes to the foreground.
		this.mIsBack = false;
	}
	
	@Override
	protected void onDestroy() {
		Release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The flag is set before the super call, so clicks that arrive while the activity is
		// leaving are dropped.
		this.mIsBack = true;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (this.mIsBack == true) return;
		// Only the web button is handled; clicks from any other view do nothing.
		if (v.getTag().equals(TAG_BUTTON_WEB)) {
			// Hands the address in the information_url string to whichever app handles
			// ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.information_url)));
			startActivity(intent);
		}
	}
	
	/**
	 * Removes the bitmap from every recorded image view and drops the list; the null check makes a
	 * second call do nothing.
	 */
	private void Release() {
		if (this.mImageTmpList != null) {
			for (int i = 0; i < this.mImageTmpList.size(); i++) {
				this.mImageTmpList.get(i).setImageBitmap(null);
			}
			this.mImageTmpList.clear();
			this.mImageTmpList = null;
		}
	}
}
