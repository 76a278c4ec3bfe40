/*
 * Base class for the Robolectric tests. Before each test it resets the app's static stores and the
 * recorded Twitter and Facebook posts. It also supplies helpers to start activities, drain the
 * main looper, wait on worker threads, tap tagged views, answer dialogs and search the view tree.
 * Helpers that act on the UI call idle afterwards, so posted work has run before a test asserts.
 */
package fhm.lite.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.android.Facebook;

import fhm.lite.application.facebook.FacebookManager;
import fhm.lite.application.manager.AlarmNotificationManager;
import fhm.lite.application.twitter.TwitterManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.twitter.TwitterServer;

/**
 * Runs the app under Robolectric from a clean state: the app's static caches emptied, the Twitter
 * stand-in server up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Context context;
	protected TwitterServer twitter;

	@Before
	public void cleanState() throws Exception {
		context = RuntimeEnvironment.getApplication();
		twitter = TwitterServer.start();
		// Posts are cleared so that counts in each test start at 0.
		twitter.posts.clear();
		// Facebook.POSTS, which the tests read each request's params from, is cleared for the same
		// reason.
		Facebook.POSTS.clear();
		// The app keeps its stores in static fields, which outlive a test: reload them from the empty files
		FHMLiteApplication.clearHistory(context);
		FHMLiteApplication.loadValuation(context);
		// VAS is set to 0, which the interim arithmetic in FHMLiteApplicationTest relies on.
		FHMLiteApplication.setVasPoint(0);
		// clearToken both empties the files and sets the flags to false.
		TwitterManager.clearToken(context);
		FacebookManager.clearToken(context);
		// The reminder settings are read again from their file; the file itself is not cleared
		// here.
		AlarmNotificationManager.loadAlarmInfo(context);
	}

	protected static <T extends Activity> T start(Class<T> type) {
		// setup drives the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper, including those that worker threads posted
		// with runOnUiThread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for work on other threads, running what they post to the UI thread */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 600 rounds of 25 ms, about 15 seconds. Each round drains the main looper so a
		// worker's UI-thread callbacks can run and change the condition.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	protected static void tap(Activity activity, String tag) {
		View view = activity.getWindow().getDecorView().findViewWithTag(tag);
		// performClick returns false when no click listener ran, so a view that ignores taps fails
		// the test; a missing tag fails with a null view.
		assertTrue("no view tagged " + tag, view.performClick());
		idle();
	}

	protected static void answerDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** The activity that this one started last, or null */
	protected static Class<?> started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next started
		// activity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : classOf(intent);
	}

	protected static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the string shows on a visible view of the screen */
	protected static boolean shows(Activity activity, int stringId) {
		return shows(activity, activity.getString(stringId));
	}

	protected static boolean shows(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches views whose text contains the string, ignoring case.
		return !found.isEmpty();
	}

	/** The first view of the type on the screen */
	protected static <T extends View> T find(Activity activity, Class<T> type) {
		ArrayList<View> views = new ArrayList<View>();
		views.add(activity.getWindow().getDecorView());
		// The list grows while it is walked, giving a breadth-first search from the decor view, so
		// the shallowest match wins.
		for (int i = 0; i < views.size(); i++) {
			if (type.isInstance(views.get(i))) {
				return type.cast(views.get(i));
			}
			if (views.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) views.get(i);
				for (int c = 0; c < group.getChildCount(); c++) {
					views.add(group.getChildAt(c));
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
