/*
 * Stacks a plus button, an hour label and a minus button vertically, and keeps the label in step
 * with the mHour field. Both buttons send clicks to this view's onClick, which tells them apart by
 * the string tags given at creation, while setHour lets a caller set the value directly.
 */
package fhm.lite.application.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;

public class CustomTimePicker extends LinearLayout implements OnClickListener
{
	public static final String TAG_BUTTON_ADD = "btn_add";
	public static final String TAG_BUTTON_SUB = "btn_sub";
	
	private TextView mHourText = null;
	private int mHour = 0;
	
	public CustomTimePicker(Context context)
	{	
		super(context);
		init();
	}

	public CustomTimePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CustomTimePicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		  setOrientation(LinearLayout.VERTICAL);
		  
		  //Add Button (up)
		  ImageButton btnAdd = FHMLiteApplication.createImageButton(getContext(), R.drawable.bt_time_plus, R.drawable.bt_time_plus_tap, TAG_BUTTON_ADD, this);					 
		  addView(btnAdd, new LinearLayout.LayoutParams(btnAdd.getLayoutParams().width, btnAdd.getLayoutParams().height));
		  
		  //Hour Text
		  mHourText = new TextView(getContext());
		  mHourText.setBackgroundColor(Color.WHITE);
		  mHourText.setGravity(Gravity.CENTER);
		  mHourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, FHMLiteApplication.scaleChange(80));
		  mHourText.setTextColor(Color.BLACK);
		  mHourText.setText(String.valueOf(mHour));
		  addView(mHourText, new LinearLayout.LayoutParams(FHMLiteApplication.scaleChange(300), FHMLiteApplication.scaleChange(116)));
		  
		  //Sub Button (down)
		  ImageButton btnSub = FHMLiteApplication.createImageButton(getContext(), R.drawable.bt_time_minus, R.drawable.bt_time_minus_tap, TAG_BUTTON_SUB, this);					 
		  // The minus button is sized from the plus button's layout params, so both buttons share
		  // one size.
		  addView(btnSub, new LinearLayout.LayoutParams(btnAdd.getLayoutParams().width, btnAdd.getLayoutParams().height));		 
	}

	@Override
	public void onClick(View v)
	{
		// Tags are compared by calling equals on the clicked view's tag, so that view must carry a
		// non-null tag; any other tag leaves the hour unchanged.
		if(v.getTag().equals(TAG_BUTTON_ADD))
		{
			// The increment wraps at the end of the day: from 23 the next tap gives 0, and the
			// decrement below turns 0 into 23.
			if(mHour < 23)
				mHour += 1;
			else mHour = 0;
			mHourText.setText(String.valueOf(mHour));
		} else if(v.getTag().equals(TAG_BUTTON_SUB))
		{
			if(mHour > 0)
				mHour -= 1;
			else mHour = 23;
			mHourText.setText(String.valueOf(mHour));
		}
	}
	
	public void setHour(int value)
	{
		mHour = value;
		// Unlike the buttons, this clamps instead of wrapping: 30 becomes 24 and -5 becomes 0.
		if(mHour > 24)
			mHour = 24;
		else if(mHour < 0)
			mHour = 0;
		if(mHourText != null)
			mHourText.setText(String.valueOf(mHour));
	}
	
	public int getHour()
	{
		return mHour;
	}
}
