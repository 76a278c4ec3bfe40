package fhm.lite.application.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import fhm.lite.application.AppTestCase;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * The tap directions of the measurement view, and the touches the measurement tests give it.
 */
public class MeasureTouchViewTest extends AppTestCase {

	// The view's side numbers
	static final int TOP = 0, LEFT = 1, BOTTOM = 2, RIGHT = 3;

	@Test
	public void tapsCountForTheSideTheyLieOn() throws Exception {
		// Straight out from the centre, then the four diagonals, which fall to the sides below
		int[][] taps = {
				{ 0, -200, TOP }, { -200, 0, LEFT }, { 0, 200, BOTTOM }, { 200, 0, RIGHT },
				{ -150, -150, LEFT }, { -150, 150, LEFT }, { 150, 150, BOTTOM }, { 150, -150, RIGHT },
				{ -60, -200, TOP }, { 200, 60, RIGHT } };
		for (int[] tap : taps) {
			MeasureTouchView view = new MeasureTouchView(context);
			view.layout(0, 0, 600, 800);
			touch(view, 300 + tap[0], 400 + tap[1]);
			assertEquals(tap[0] + "," + tap[1], tap[2], field(view, "mTouchDir"));
		}
	}

	/** Taps the view on a side, as Android hands a finger's touch to it */
	public static void tapSide(MeasureTouchView view, int side) {
		int dx = side == LEFT ? -1 : side == RIGHT ? 1 : 0;
		int dy = side == TOP ? -1 : side == BOTTOM ? 1 : 0;
		touch(view, view.getWidth() / 2 + dx * view.getWidth() / 4, view.getHeight() / 2 + dy * view.getWidth() / 4);
	}

	/** The side that flickers now */
	public static int flickerSide(MeasureTouchView view) {
		return field(view, "mFlicPos");
	}

	/** Whether the bars flicker and wait for a tap, rather than show the last answer's mark */
	public static boolean isFlickering(MeasureTouchView view) {
		return field(view, "mMeasureState") == 0;
	}

	private static void touch(MeasureTouchView view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int field(MeasureTouchView view, String name) {
		try {
			Field field = MeasureTouchView.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.getInt(view);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
