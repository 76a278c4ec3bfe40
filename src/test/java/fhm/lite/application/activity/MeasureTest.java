package fhm.lite.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.SeekBar;

import fhm.lite.application.AppTestCase;
import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;
import fhm.lite.application.view.MeasureTouchView;
import fhm.lite.application.view.MeasureTouchViewTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The VAS setting, the explanation and the measurement.
 */
public class MeasureTest extends AppTestCase {

	@Test
	public void startStoresVasAndOpensExplanation() {
		MeasureSettingActivity setting = start(MeasureSettingActivity.class);
		find(setting, SeekBar.class).setProgress(50);
		tap(setting, "btn_measure_start");
		assertEquals(CoundDownActivity.class, started(setting));

		// The VAS corrects the next interim: 200 + (50 - 24.16) * 0.148
		FHMLiteApplication.addInterim(context, 200);
		assertEquals(203.82f, FHMLiteApplication.getAverageContrast(context), 0.001f);
	}

	@Test
	public void explanationAnimatesFaceAndStartsMeasurement() {
		CoundDownActivity explanation = start(CoundDownActivity.class);
		// Android gives the shown window the focus, which starts the animation
		explanation.onWindowFocusChanged(true);
		ViewGroup layout = explanation.findViewById(R.id.main_view);
		AnimationDrawable face = null;
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i).getBackground() instanceof AnimationDrawable) {
				face = (AnimationDrawable) layout.getChildAt(i).getBackground();
			}
		}
		assertEquals(7, face.getNumberOfFrames());
		assertTrue(face.isRunning());

		tap(explanation, "btn_start");
		assertEquals(MeasureActivity.class, started(explanation));
		assertTrue(explanation.isFinishing());
	}

	@Test
	public void fiveRightAnswersOpenResult() throws Exception {
		MeasureActivity measure = start(MeasureActivity.class);
		MeasureTouchView view = countDown(measure);

		// A wrong answer counts for nothing
		MeasureTouchViewTest.tapSide(view, (MeasureTouchViewTest.flickerSide(view) + 1) % 4);
		for (int i = 0; i < 5; i++) {
			waitFor(() -> MeasureTouchViewTest.isFlickering(view));
			assertNull(shadowOf(measure).peekNextStartedActivity());
			MeasureTouchViewTest.tapSide(view, MeasureTouchViewTest.flickerSide(view));
		}
		waitFor(() -> shadowOf(measure).peekNextStartedActivity() != null);

		Intent result = shadowOf(measure).getNextStartedActivity();
		assertEquals(ResultActivity.class, classOf(result));
		ArrayList<Integer> contrasts = result.getIntegerArrayListExtra("result");
		assertEquals(5, contrasts.size());
		int sum = 0;
		for (int contrast : contrasts) {
			assertTrue(contrast <= FHMLiteApplication.DEFAULT_START_CONTRAST);
			sum += contrast;
		}
		assertEquals(sum / 5, result.getIntExtra("contrast", -1));
		assertTrue(measure.isFinishing());
	}

	@Test
	public void eightSecondsAtTheFloorFail() throws Exception {
		// A start of 100 + 12 lies below the floor of 129 at once
		FHMLiteApplication.addContrast(context, 100);
		MeasureActivity measure = start(MeasureActivity.class);
		MeasureTouchView view = countDown(measure);

		// A right answer after four seconds at the floor gives the next round its own eight
		Thread.sleep(4000);
		MeasureTouchViewTest.tapSide(view, MeasureTouchViewTest.flickerSide(view));
		waitFor(() -> MeasureTouchViewTest.isFlickering(view));
		long nextRound = System.currentTimeMillis();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(System.currentTimeMillis() - nextRound >= 7000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(measure.getString(R.string.alert_message_error), shadowOf(dialog).getMessage().toString());
		answerDialog(DialogInterface.BUTTON_NEUTRAL);
		Intent title = shadowOf(measure).getNextStartedActivity();
		assertEquals(TitleActivity.class, classOf(title));
		assertTrue(measure.isFinishing());
	}

	/** Waits out the 3, 2, 1 and lets the surface come up, as Android would */
	private static MeasureTouchView countDown(MeasureActivity measure) throws Exception {
		ViewGroup content = measure.findViewById(android.R.id.content);
		waitFor(() -> content.getChildAt(0) instanceof MeasureTouchView);
		MeasureTouchView view = find(measure, MeasureTouchView.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		return view;
	}
}
