package fhm.lite.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * FHM Lite Application Class
 */
public class FHMLiteApplication {

	// Flag for debug
	public final static boolean DEBUG_FLAG = false;

	// Flag for debug
	public final static boolean DEBUG_TENZIKAI = false;

	// Default start contrast
	public final static int DEFAULT_START_CONTRAST = 235;

	/**
	 * Consent is kept in its own preferences file, so clearHistory, which clears only "fhm_lite",
	 * leaves it in place.
	 */
	final static private String PREFERENCE_CONSENT_NAME = "fhm_lite_consent";
	final static private String PREFERENCE_CONSENT_KEY  = "consent_key";

	final static private String PREFERENCE_NAME = "fhm_lite";
	final static private String PREFERENCE_DATE_KEY = "date_";
	final static private String PREFERENCE_VALUATION_KEY = "valuation_";
	final static private String PREFERENCE_CONTRAST_KEY = "contrast_";
	final static private String PREFERENCE_INTERIM_KEY = "interim_";

	final static private String PREFERENCE_SUBMIT_GRAPH = "submit_history_graph";

	/**
	 * Layout size the images and pixel values are drawn for; setResizeScale maps it onto the
	 * device screen.
	 */
	public final static int SRC_SCREEN_WIDTH  = 720;
	public final static int SRC_SCREEN_HEIGHT = 1055;

	public final static int FHM_LITE_SOUND_STREAM = AudioManager.STREAM_MUSIC;

	/**
	 * Density scaling is off, so resources decode at their stored pixel size and resizeBitmap then
	 * applies sResizeScale alone, with no second scaling.
	 */
	public final static BitmapFactory.Options OPTIONS = new BitmapFactory.Options();

	// フラグ
	private static Boolean sIsSubmitHistoryGraph = false;

	private static float sResizeScale = 1;

	// 受療行動調査項目（VAS）
	private static int sVas = 0;

	/**
	 * Fixed-size rolling histories: index 0 is the oldest entry and the last index the newest.
	 * There are 7 valuation and date slots and 5 contrast and interim slots.
	 */
	private static ArrayList<Integer> sValuationList  = null;
	private static ArrayList<Date>    sDateList       = null;
	private static ArrayList<Integer> sContrastList   = null;
	private static ArrayList<Float>   sInterimList    = null;

	public static float dStartContrast   = 0;
	public static float dInterimContrast = 0;
	public static float dPercent         = 0;
	public static int   dVas             = 0;

	static {
		OPTIONS.inSampleSize    = 1;
		OPTIONS.inPurgeable     = true;
		OPTIONS.inDither        = false;
		OPTIONS.inScaled        = false;
		OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	/**
	 * load the consent form agreement value
	 * @param context   The context
	 */
	public static boolean loadConsent(Context context) {

		boolean is_agreement = false;
		if (context != null) {

			// Load sharedPreferences
			SharedPreferences pref =
			    context.getSharedPreferences(PREFERENCE_CONSENT_NAME, Context.MODE_PRIVATE);

			// Load the consent form agreement value
			is_agreement = pref.getBoolean(PREFERENCE_CONSENT_KEY, false);
		}

		return is_agreement;
	}

	/**
	 * save the consent form agreement value
	 * @param context        The context
	 * @param is_agreement   Agreement value
	 * @return boolean true: Successful to save the agreement value,
	 *                 false: Save failed
	 */
	public static boolean saveConsent(Context context, boolean is_agreement) {

		boolean ret = false;
		if (context != null) {

			// Load the sharedPreferences
			SharedPreferences pref =
			    context.getSharedPreferences(PREFERENCE_CONSENT_NAME, Context.MODE_PRIVATE);

			// Load editor
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(PREFERENCE_CONSENT_KEY, is_agreement);
			ret = editor.commit();
		}

		return ret;
	}

	/**
	 * load the valuation history
	 * @param context        The context
	 * @return boolean true: Successful to read the valuation history.
	 *                 false: read failed
	 */
	public static boolean loadValuation(Context context) {

		if (context != null) {

			if (sValuationList == null) {
				sValuationList = new ArrayList<Integer>();
			} else {
				sValuationList.clear();
			}
			if (sDateList == null) {
				sDateList = new ArrayList<Date>();
			} else {
				sDateList.clear();
			}

			// load the sharedPreferences
			SharedPreferences pref =
			    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

			// load the valuation value
			for(int i = 0; i < 7; i++) {

				// Keys run "valuation_1" to "valuation_7". A missing entry reads as 0, and a
				// missing date as Date(0).
				sValuationList.add(pref.getInt(PREFERENCE_VALUATION_KEY + (i + 1), 0));
				sDateList.add(new Date(pref.getLong(PREFERENCE_DATE_KEY + (i + 1), 0)));
			}

			// load history graph info.
			sIsSubmitHistoryGraph = pref.getBoolean(PREFERENCE_SUBMIT_GRAPH, false);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * @brief save the valuation history
	 * @return boolean
	 */
	public static boolean saveValuation(Context context) {

		boolean ret = false;
		if (context != null   &&
		    sValuationList    != null   &&
		    sValuationList.size() >= 7   &&
		    sDateList.size()      >= 7         ) {

			// load the sharedPreferences
			SharedPreferences pref =
				        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

			// load the editor
			SharedPreferences.Editor editor = pref.edit();

			for(int i = 0; i < 7; i++) {
				editor.putInt(PREFERENCE_VALUATION_KEY + (i + 1), sValuationList.get(i));
				editor.putLong(PREFERENCE_DATE_KEY + (i + 1), sDateList.get(i).getTime());
			}

			ret = editor.commit();
		}

		return ret;
	}

	/**
	 * add the valuation value
	 * @param context       The context
	 * @param valuation_val The valuation value
	 * @return boole        true: Successful to save the valuation value
	 *                      false: save failed
	 */
	public static boolean addValuation(Context context, int valuation_val) {

		boolean is_success = false;

		// Load  the history
		if (sValuationList != null || loadValuation(context) == true) {

			// remove the oldest valuation value
			sValuationList.remove(0);

			// add the latest valuation value
			sValuationList.add(valuation_val);

			// Load calender
			Calendar cal = Calendar.getInstance();

			// remove the oldest date
			sDateList.remove(0);

			// add the latest date
			sDateList.add(new Date(cal.getTimeInMillis()));

			// save the valuation history
			is_success = saveValuation(context);
		}
		return is_success;
	}

	/**
	 * Get valuation value
	 * @param context The context
	 * @param index   The time old
	 * @return int  valuation value
	 */
	public static int getValuation(Context context, int index) {

		// -1 means the history could not be loaded; stored-but-empty slots return 0.
		int ret = -1;
		if (index < 7   &&
			(sValuationList != null || loadValuation(context) == true)) {

			// get valuation value
			ret = sValuationList.get(index);
		}
		return ret;
	}

	/**
	 * Get the date
	 * @param context The context
	 * @param index   The time old
	 * @return long   The date value
	 */
	public static long getDate(Context context, int index) {

		long ret = -1;
		if (index < 7   &&
			(sDateList != null || loadValuation(context) == true)) {

			// Get the date value
			ret = sDateList.get(index).getTime();
		}
		return ret;
	}

	/**
	 * load the contrast history
	 * @param context        the context
	 * @return boolean       true: Successful to read the history
	 *                       false: Read failed
	 */
	public static boolean loadContrast(Context context) {

		if (context != null) {

			if (sContrastList == null) {
				sContrastList = new ArrayList<Integer>();
			} else {
				sContrastList.clear();
			}

			// Load sheredPreferences
			SharedPreferences pref =
			    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

			// load the contrast value
			for(int i = 0; i < 5; i++) {
				sContrastList.add(pref.getInt(PREFERENCE_CONTRAST_KEY + (i + 1), 0));
			}

		} else {
			return false;
		}

		return true;
	}

	/**
	 * save the contrast history
	 * @param context        the context
	 * @return boolean       true: Successful to save the history
	 *                       false: Save failed
	 */
	public static boolean saveContrast(Context context) {

		boolean ret = false;
		if (context != null   &&
		    sContrastList    != null   &&
		    sContrastList.size() >= 5     ) {

			// load sharedPreferences
			SharedPreferences pref =
				        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

			// load editor
			SharedPreferences.Editor editor = pref.edit();

			// save the contrast value
			for(int i = 0; i < 5; i++) {
				editor.putInt(PREFERENCE_CONTRAST_KEY + (i + 1), sContrastList.get(i));
			}

			ret = editor.commit();
		}

		return ret;
	}

	/**
	 * add the contrast value
	 * @param context        the context
	 * @param contrast_value the contrast value
	 * @return boolean       true: Successful to save the contrast value
	 *                       false: Save false
	 */
	public static boolean addContrast(Context context, int contrast_value) {

		boolean ret = false;

		// load the contrast value
		if (sContrastList != null || loadContrast(context) == true) {

			// remove older value
			sContrastList.remove(0);

			// add new value
			sContrastList.add(contrast_value);

			// save the contrast value
			ret = saveContrast(context);
		}

		return ret;
	}

	/**
	 * get the start contrast value
	 * @param context        the context
	 * @return float         start contrast value
	 */
	public static float getStartContrast(Context context) {

		float start_contrast = 0;

		if (sContrastList != null || loadContrast(context) == true) {

			int contrast_cnt = 0;
			float contrast_val = 0;

			for(int i = 0; i < sContrastList.size(); i++) {

				// Get the contrast value
				contrast_val = sContrastList.get(i);

				// Zero slots were never filled, so they are left out of both the sum and the
				// count.
				if (contrast_val <= 0) {
					// none
				} else {
					start_contrast += contrast_val;
					++contrast_cnt;
				}
			}

			// With no filled slots the default 235 is used. Otherwise the result is the mean plus
			// 12. For example, [200, 0, 210, 0, 0] gives 410 / 2 + 12 = 217.
			if (start_contrast <= 0) {
				start_contrast = FHMLiteApplication.DEFAULT_START_CONTRAST;
			} else {

				// get the start contrast value
				start_contrast = start_contrast / contrast_cnt + 12;
			}
		} else {
			start_contrast = FHMLiteApplication.DEFAULT_START_CONTRAST;
		}

		return start_contrast;
	}

	/**
	 * load the interim history
	 * @param context        the context
	 * @return boolean       true: Successful to read the history
	 *                       false: Read failed
	 */
	public static boolean loadInterim(Context context) {

		if (context != null) {

			if (sInterimList == null) {
				sInterimList = new ArrayList<Float>();
			} else {
				sInterimList.clear();
			}

			// load sharedPreferences
			SharedPreferences pref =
			    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

			// load the interim value
			for(int i = 0; i < 5; i++) {
				sInterimList.add(pref.getFloat(PREFERENCE_INTERIM_KEY + (i + 1), 0));
			}

		} else {
			return false;
		}

		return true;
	}

	/**
	 * save the interim history
	 * @param context        the context
	 * @return boolean       true: Successful to save the history
	 *                       false: Save failed
	 */
	public static boolean saveInterim(Context context) {

		boolean ret = false;

		if (context != null   &&
		    sInterimList    != null   &&
		    sInterimList.size() >= 5      ) {

			// load sharedPreferences
			SharedPreferences pref =
			    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

			// load editor
			SharedPreferences.Editor editor = pref.edit();

			// save the interim value
			for(int i = 0; i < 5; i++) {
				editor.putFloat(PREFERENCE_INTERIM_KEY + (i + 1), sInterimList.get(i));
			}

			ret = editor.commit();
		}

		return ret;
	}

	/**
	 * add the interim value
	 * @param context        the context
	 * @param resultContrast the result contrast value
	 * @return boolean       true: Successful to save the interim value
	 *                       false: Save false
	 */
	public static boolean addInterim(Context context, int resultContrast) {

		boolean ret = false;

		// load interim value
		if (sInterimList != null || loadInterim(context) == true) {

			// get interim value
			float interim = getInterim(resultContrast) * 100;

			// round the interim value
			interim = Math.round(interim) / (float)100;

			// remove older value
			sInterimList.remove(0);

			// add the latest value
			sInterimList.add(interim);

			// save interim value
			ret = saveInterim(context);
		}

		return ret;
	}

	/**
	 * get the average contrast
	 * @param context        the context
	 * @return float
	 */
	public static float getAverageContrast(Context context) {

		float total_interim = 0;

		if (sInterimList != null || loadInterim(context) == true) {

			int interim_cnt = 0;
			float interim_val = 0;

			for(int i = 0; i < 5; i++) {

				// get the interim value
				interim_val = sInterimList.get(i);

				// A zero interim comes from a non-positive result contrast in getInterim, so it is
				// ignored here just like an unfilled slot.
				if (interim_val <= 0) {
					// none
				} else {
					total_interim += interim_val;
					++interim_cnt;
				}
			}

			// get the average contrast value
			if (total_interim <= 0) {
				total_interim = -1;
			} else {
				total_interim = total_interim / interim_cnt;
			}
		}

		return total_interim;
	}

	/**
	 * Clear history data
	 * @param context        the context
	 * @return boolean        true: success
	 *                        false: failed
	 */
	public static boolean clearHistory(Context context) {

		boolean ret = false;
		if (context != null) {

			// Clear list
			if (sValuationList != null) {
				sValuationList.clear();
				sValuationList = null;
			}
			if (sContrastList != null) {
				sContrastList.clear();
				sContrastList = null;
			}
			if (sInterimList != null) {
				sInterimList.clear();
				sInterimList = null;
			}
			if (sDateList != null) {
				sDateList.clear();
				sDateList = null;
			}

			// Load sharedPreferences
			SharedPreferences.Editor editor =
			    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();

			// This wipes only the "fhm_lite" file, which holds history and the graph flag. The
			// cached lists were nulled above so the next access reloads the empty defaults.
			editor.clear();
			sIsSubmitHistoryGraph = false;

			ret = editor.commit();
		}

		return ret;
	}

	/**
	 * Set flag, if the history graph is submitted this flag is set to 'true'
	 * @param context        the context
	 * @param flag           flag
	 * @return boolean       true: Success
	 */
	public static boolean setIsSubmitHistoryGraph(Context context, boolean flag) {

		// The in-memory flag is set before the commit, so it keeps the new value even if the
		// commit returns false.
		sIsSubmitHistoryGraph = flag;

		// Load sharedPreferences
		SharedPreferences pref =
		    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		// load editor
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean(PREFERENCE_SUBMIT_GRAPH, flag);

	    return editor.commit();
	}

	/**
	 * Check if history graph is submitted
	 * @return boolean    true: History graph is already submitted,
	 *                    false: History graph is not submitted yet
	 */
	public static boolean isSubmitHistoryGraph() {

		return sIsSubmitHistoryGraph;
	}

	/**
	 * Set resize scale
	 * @param width        Device screen width
	 * @param height       Device screen height
	 */
	public static void setResizeScale(int width, int height) {

		float w_scale = 0;
		float h_scale = 0;

		// Calculate the scale
		w_scale = (float)width  / (float)SRC_SCREEN_WIDTH;
		h_scale = (float)height / (float)SRC_SCREEN_HEIGHT;

		// Check the scale  If the width  scale of the terminal smaller than a height scale, resize scale is the width scale
		if (w_scale > h_scale) {
			sResizeScale = h_scale;
		} else {
			sResizeScale = w_scale;
		}

		// A zero width or height would give scale 0 and collapse every view, so 1 is used instead.
		if (sResizeScale == 0) {
			sResizeScale = 1.0f;
		}
	}

	/**
	 * Change the scale
	 * @param  input_size  Input size
	 * @return Changed scale size (int)
	 */
	public static int scaleChange(int input_size) {

		// Adding 0.5 before truncating rounds to the nearest pixel for non-negative sizes. At
		// scale 1.5, 33 becomes 49.5 + 0.5, which is 50.
		return (int)(input_size * sResizeScale + 0.5f);
	}

	/**
	 * Resize the bitmap by the resize scale
	 * @param 		context               The context
	 * @param 		srcBitmap             Source bitmap
	 * @return 		Resized bitmap
	 */
	public static Bitmap resizeBitmap(Context context, Bitmap srcBitmap) {

		Bitmap dstBitmap = null;

		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		Matrix matrix = new Matrix();
		// Uniform scaling by one factor keeps the image's aspect ratio. The filter flag smooths
		// the result.
		matrix.postScale(sResizeScale, sResizeScale);
		dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true);

		return dstBitmap;
	}

	/**
	 * Create image button
	 * @param  context     The context
	 * @param  resId       The resource id
	 * @param  clickResId  The clicked resource id
	 * @param  id          The button id
	 * @param  listener    OnClickListener
	 * @return ImageButton
	 */
	public static ImageButton createImageButton(
			Context context, int resId, int clickResId, Object id, View.OnClickListener listener) {

		Bitmap bm = resizeBitmap(context, BitmapFactory.decodeResource(context.getResources(), resId, OPTIONS));

		Bitmap clickbm = resizeBitmap(context, BitmapFactory.decodeResource(context.getResources(), clickResId, OPTIONS));

		// Create Imagebutton
		ImageButton button;
		button = new ImageButton(context);

		if (id != null) {
			// Set ID
			button.setTag(id);
		}

		if (listener != null) {
			button.setOnClickListener(listener);
		}

		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable takes the first matching entry, and the empty state set matches
		// everything, so the pressed state must be added first.
		drawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(context.getResources(), clickbm));
		drawable.addState(new int [] {}, new BitmapDrawable(context.getResources(), bm));

		button.setBackgroundDrawable(drawable);
		// The button is sized to the scaled normal-state bitmap, so both state images are expected
		// to be the same size.
		button.setLayoutParams(new LinearLayout.LayoutParams(bm.getWidth(), bm.getHeight()));
		return button;
	}

	/**
	 * Create the nine patch button
	 * @param  context     The context
	 * @param  resId       The resource id of the button
	 * @param  clickResId  The resource id of the clicked button
	 * @param  id          The button id
	 * @param  listener    OnClickListener
	 * @return Button
	 */
	public static Button createNinePatchButton(
			Context context, int resId, int clickResId, Object id, View.OnClickListener listener) {

		// Convert button resource to the bitmap image
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId, OPTIONS);
		// Convert clicked button
		Bitmap clickbm = BitmapFactory.decodeResource(context.getResources(), clickResId, OPTIONS);

		// Create button
		Button button;
		// Nine-patch images are not passed through resizeBitmap because they stretch to the view
		// size themselves.
		button = new Button(context);

		if (id != null) {
			// Set ID
			button.setTag(id);
		}

		if (listener != null) {
			button.setOnClickListener(listener);
		}

		StateListDrawable drawable = new StateListDrawable();

		drawable.addState(new int[] { android.R.attr.state_pressed },
				new NinePatchDrawable(context.getResources(), clickbm, clickbm.getNinePatchChunk(), new Rect(), null));
		drawable.addState(new int [] {},
				new NinePatchDrawable(context.getResources(), bm, bm.getNinePatchChunk(), new Rect(), null));

		button.setBackgroundDrawable(drawable);

		return button;
	}

	/**
	 * Set VAS point
	 * @param vas          VAS value
	 */
	public static void setVasPoint(int vas) {

		// This value is read only by getInterim, so it must be set before addInterim for the VAS
		// correction to apply.
		sVas = vas;
	}

	/**
	 * Get interim value
	 * @param resultContrast  The result contrast value
	 * @return float          The calculated interim value
	 */
	private static float getInterim(float resultContrast) {

		float interim = 0;

		// A non-positive contrast yields 0, which the interim average skips.
		if (resultContrast <= 0) {
			// none
		} else {

			float tmp = 0;
			// Correction is proportional to how far VAS lies from 24.16. VAS 50 gives (50 - 24.16)
			// * 0.148 = 3.82432, and VAS 0 gives about -3.58.
			tmp = (sVas - 24.16f) * 0.148f;

			interim = resultContrast + tmp;
		}

		return interim;
	}

	/**
	 * Calculate the frequency from the contrast
	 * @param contrast        The contrast
	 * @return float          The calculated frequency
	 */
	public static float getFrequency(float contrast) {

		float frequency = 1;

		// Contrast values of 1 or less, and exactly 140.47, return 1. Otherwise, for example, 200
		// gives (200 - 140.47) / 2.069, about 28.77. Values below 140.47 give a negative result.
		if (contrast <= 1) {
			// none
		} else {
			float tmp = contrast - 140.47f;

			if (tmp != 0) {
				frequency = tmp / 2.069f;
			}
		}

		return frequency;
	}

	/**
	 * get the decrease value
	 * @param average         The average
	 * @param result          The result
	 * @return float          The calculated decrease
	 */
	public static float getDecrease(float average, float result) {

		float decrease = 0;

		// Returns 0 when either input is not positive. Otherwise, average 200 and result 180 give
		// 100 - 90 = 10. A result above the average gives a negative decrease.
		if (average <= 0 || result <= 0) {
			// none
		} else {
			float percent = ((result / average) * 100);

			decrease = 100 - percent;
		}

		return decrease;
	}

	/**
	 * Get result debug message
	 * @param   context             The context
	 * @param   resultContrast      The result contrast
	 * @param   resultContrastList  The list of result contrast
	 * @return  String              Empty message
	 */
	public static String getResultDebugMessage(Context context, int resultContrast, ArrayList<Integer> resultContrastList) {

		return "";
	}

}
