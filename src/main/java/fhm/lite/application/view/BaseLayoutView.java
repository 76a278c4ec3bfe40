/*
 * Builds a relative layout that pins a banner ad to the bottom edge and lets a caller add one main
 * content view in the space above it. Every constructor runs the ad setup, so the ad view with id
 * admob_view already exists when addMainView anchors its child above that id.
 */
package fhm.lite.application.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import fhm.lite.application.R;

public class BaseLayoutView extends RelativeLayout
{
	private final int RMP = ViewGroup.LayoutParams.MATCH_PARENT;
	private final int RWC = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	public final String MAIN_TAG = "MAINVIEW";
	
	private AdView mAdMobView = null;
	private View mMainView = null; 
	
	public BaseLayoutView(Context context)
	{
		super(context);
		initLayout();
	}

	public BaseLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLayout();
	}

	public BaseLayoutView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initLayout();
	}
	
	private void initLayout()
	{
		//AdMob Create
		AdRequest adRequest = new AdRequest();
		AdSize adSize = new AdSize(RMP, 50);
		// The context is cast to Activity, so this view can only be created from an Activity
		// context; any other context fails here with a ClassCastException.
		mAdMobView = new AdView((Activity)getContext(), adSize, getContext().getString(R.string.admob_publisher_id));
		mAdMobView.setId(R.id.admob_view);
		mAdMobView.loadAd(adRequest);
		// Height comes from the ad size converted to pixels while width wraps, and the two rules
		// keep the banner centred on the bottom edge.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RWC, adSize.getHeightInPixels(getContext()));
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mAdMobView, param);
	}

	public void addMainView(View mainView)
	{
		mMainView = mainView;
		// A null argument is replaced by an empty LinearLayout, so getMainView returns non-null
		// after any call to this method.
		if(mMainView == null)
			mMainView = new LinearLayout(getContext(), null);
		mMainView.setId(R.id.main_view);
		mMainView.setTag(MAIN_TAG);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RMP, RMP);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param.addRule(RelativeLayout.ABOVE, R.id.admob_view);
		addView(mMainView, param);
	}
	
	public View getMainView()
	{
		return mMainView;
	}		
}
