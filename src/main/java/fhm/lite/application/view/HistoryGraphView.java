/*
 * Draws a line graph of up to seven valuation entries, each mapped to one of five rows and
 * colours, either on screen or onto an exportable bitmap. Both init and getHistoryGraph read
 * indices 0 to 6, skip any valuation outside 1..5, and place the kept entries in consecutive
 * columns; the screen version passes its coordinates through scaleChange, while the export version
 * uses raw pixels.
 */
package fhm.lite.application.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryGraphView extends View
{
	/**
	 * Column centres are in unscaled units, 80 apart. Row centres are 100 apart and are picked by
	 * valuation minus one, so valuation 1 sits on the top row at 12 and valuation 5 on the bottom
	 * row at 412.
	 */
	private final int[] DEFAULT_INTERVAL_X = {41, 121, 201, 281, 361, 441, 521};
	private final int[] DEFAULT_INTERVAL_Y = {12, 112, 212, 312, 412};
	private final int[] VALUATION_COLORS =   {0xFFFAB802, 0xFFDAD30D, 0xFFA3E354, 0xFF6DBFA3, 0xFF489BDD};
	private final int DEFAULT_OBJECT_WIDTH = 20;
	private final int DEFAULT_OBJECT_HEIGHT = 20;
	private final int DEFAULT_LINE_SIZE = 3;
	
	/**
	 * These three lists are filled in step, one entry per kept valuation, so index i of each list
	 * refers to the same point.
	 */
	private ArrayList<Rect> mObjectRects = null;
	private ArrayList<Point> mLinePoints = null;
	private ArrayList<Paint> mRectPaints = null;	
	
	private Bitmap mBitmapBG = null;
	private Paint mLinePaint = null;
	
	private int mRecentlyValuation = 0;
	
	public HistoryGraphView(Context context)
	{
		super(context);
		init();
	}

	public HistoryGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public HistoryGraphView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		int val = 0;
		int cnt = 0;
		
		mObjectRects = new ArrayList<Rect>();
		mLinePoints = new ArrayList<Point>();
		mRectPaints = new ArrayList<Paint>();
		
		for(int i = 0 ; i < DEFAULT_INTERVAL_X.length ; i++)
		{
			val = FHMLiteApplication.getValuation(getContext(), i);
			if(val > 0 && val <= 5)
			{			
				//Line Point Insert
				int x = FHMLiteApplication.scaleChange(DEFAULT_INTERVAL_X[cnt]);
				int y = FHMLiteApplication.scaleChange(DEFAULT_INTERVAL_Y[val - 1]);
				mLinePoints.add(new Point(x, y));
		
				//Rect x,y,w,h Insert
				x = FHMLiteApplication.scaleChange(DEFAULT_INTERVAL_X[cnt] - DEFAULT_OBJECT_WIDTH/2);
				y = FHMLiteApplication.scaleChange(DEFAULT_INTERVAL_Y[val - 1] - DEFAULT_OBJECT_HEIGHT/2);
				int w = x + FHMLiteApplication.scaleChange(DEFAULT_OBJECT_WIDTH);
				int h = y + FHMLiteApplication.scaleChange(DEFAULT_OBJECT_HEIGHT);
				mObjectRects.add(new Rect(x, y, w, h));
				
				//Rect Paint color Insert
				Paint p = new Paint();
				p.setStyle(Paint.Style.FILL);
				p.setColor(VALUATION_COLORS[val - 1]);
				mRectPaints.add(p);
				
				cnt++;
			}
		}
		
		int w = FHMLiteApplication.scaleChange(564),  h = FHMLiteApplication.scaleChange(423);

		//Create Bitmap
		mBitmapBG = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		setBackgroundDrawable(new BitmapDrawable(mBitmapBG));
		
		//Line Paint Init
		mLinePaint = new Paint();
		mLinePaint.setColor(0xffa8a8a8);
		mLinePaint.setStrokeWidth(FHMLiteApplication.scaleChange(DEFAULT_LINE_SIZE));
	
		// val still holds the reading for index 6, the last one fetched, so this keeps that value
		// even when it lies outside 1..5 and was skipped.
		mRecentlyValuation = val;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// The graph resource is decoded and resized on every draw, then drawn shifted down by a
		// scaled 10 before the lines and squares go on top.
		canvas.drawBitmap(createGraph(), 0, FHMLiteApplication.scaleChange(10), null);
		for(int i = 0 ; i < mObjectRects.size() ; i++)
		{
			//draw line
			if(i < mObjectRects.size() - 1)
			{
				Point s_pos = mLinePoints.get(i);
				Point e_pos = mLinePoints.get(i + 1);				
				canvas.drawLine(s_pos.x, s_pos.y, e_pos.x, e_pos.y, mLinePaint);
			}			
			//draw Rect
			canvas.drawRect(mObjectRects.get(i), mRectPaints.get(i));
		}
	}
	public void BitmapRelease()
	{
		if(mBitmapBG != null)
			mBitmapBG.recycle();
		mBitmapBG = null;
	}
	private final Bitmap createGraph()
	{
		return FHMLiteApplication.resizeBitmap(getContext(), BitmapFactory.decodeResource(getResources(), R.drawable.graph, FHMLiteApplication.OPTIONS));
	}
	public int getRecentlyValuation()
	{
		return mRecentlyValuation;
	}
	
	public Bitmap getHistoryGraph()
	{
		int[] g_interval_x = {130, 210, 290, 370, 450, 530, 610};
		
		int[] g_interval_y = {167, 267, 367, 467, 567};
				
		
		Rect t_date_base = new Rect(96, 610, 176, 669);
				
		Rect t_time_base = new Rect(96, 666, 176, 705);
		
		ArrayList<Point> linePointList = new ArrayList<Point>();
		ArrayList<Rect> objectRectList = new ArrayList<Rect>();
		ArrayList<Paint> rectPaintList = new ArrayList<Paint>();
		
		ArrayList<Date> dateList = new ArrayList<Date>();
		
		int cnt = 0;
		
		for(int i = 0 ; i < g_interval_x.length ; i++)
		{
			int val = FHMLiteApplication.getValuation(getContext(), i);
			if(val > 0 && val <= 5)
			{			
				dateList.add(new Date(FHMLiteApplication.getDate(getContext(), i)));
				
				//Line Point Insert
				int x = g_interval_x[cnt];
				int y = g_interval_y[val - 1];
				linePointList.add(new Point(x, y));
		
				//Rect x,y,w,h Insert
				x = g_interval_x[cnt] - DEFAULT_OBJECT_WIDTH/2;
				y = g_interval_y[val - 1] - DEFAULT_OBJECT_HEIGHT/2;
				int w = x + DEFAULT_OBJECT_WIDTH;
				int h = y + DEFAULT_OBJECT_HEIGHT;
				objectRectList.add(new Rect(x, y, w, h));
				
				//Rect Paint color Insert
				Paint p = new Paint();
				p.setStyle(Paint.Style.FILL);
				p.setColor(VALUATION_COLORS[val - 1]);
				rectPaintList.add(p);
				
				cnt++;
			}
		}
				
		// With no valuation in 1..5 there is nothing to plot, and the caller gets null instead of
		// a bitmap.
		if(cnt <= 0)
			return null;
		
		//Resource Bitmap Get
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), 
				R.drawable.graph_facebook, FHMLiteApplication.OPTIONS);	
		//Bitmap to Mutable
		Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		//Mutable Bitmap Open
        Canvas canvas = new Canvas(mutable);
		
        SimpleDateFormat dateFormat_1 = new SimpleDateFormat("yyyy");
        SimpleDateFormat dateFormat_2 = new SimpleDateFormat("MM/dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        
        Paint linePaint = new Paint();
        linePaint.setColor(0xffa8a8a8);
        linePaint.setStrokeWidth(DEFAULT_LINE_SIZE);
        
        Paint datePaint = new Paint();
        datePaint.setTextSize(22);
        datePaint.setColor(0xff604320);
       
        Paint timePaint = new Paint();
        timePaint.setTextSize(25);
        timePaint.setColor(0xff604320);
        timePaint.setUnderlineText(true);
        
        for(int i = 0 ; i < objectRectList.size() ; i++)
		{
			//draw line
			if(i < objectRectList.size() - 1)
			{
				Point s_pos = linePointList.get(i);
				Point e_pos = linePointList.get(i + 1);				
				canvas.drawLine(s_pos.x, s_pos.y, e_pos.x, e_pos.y, linePaint);
			}			
			//draw Rect
			canvas.drawRect(objectRectList.get(i), rectPaintList.get(i));
			
			//draw Date
			Date date = dateList.get(i);
			
			// Labels move one 80-pixel cell per entry: for entry 1, the year starts at x 96+80+10
			// = 186 on baseline 610, the month and day at 181 on baseline 632, and the time at 178
			// on baseline 666.
			int x = t_date_base.left + (t_date_base.width() * i) + 10;
			int y = t_date_base.top;
			canvas.drawText(dateFormat_1.format(date), x, y , datePaint);
			
			x = t_date_base.left + (t_date_base.width() * i) + 5;
			y = t_date_base.top + 22;
			canvas.drawText(dateFormat_2.format(date), x, y , datePaint);
			
			
			x = t_time_base.left + (t_time_base.width() * i) + 2;
			y = t_time_base.top;
			canvas.drawText(timeFormat.format(date), x, y, timePaint);
		}
        return mutable;
	}
}
