package fhm.lite.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import fhm.lite.application.AppTestCase;
import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;
import fhm.lite.application.view.HistoryGraphView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The result screen with its five levels, and the history screen.
 */
public class ResultHistoryTest extends AppTestCase {

	static final int[] LEVEL_NAMES = { R.string.health_state_1, R.string.health_state_2, R.string.health_state_3,
			R.string.health_state_4, R.string.health_state_5 };

	@Test
	public void resultRatesStoresAndShowsTheLevel() {
		// The first measurement is its own average: no decrease, the best level
		ResultActivity result = showResult(200);
		assertEquals(1, FHMLiteApplication.getValuation(context, 6));
		assertEquals(200 + 12, FHMLiteApplication.getStartContrast(context), 0.001f);
		assertEquals(200 - 3.58f, FHMLiteApplication.getAverageContrast(context), 0.001f);

		assertTrue(shows(result, R.string.health_state_1));
		int[] advice = { R.string.health_state_text_1_1, R.string.health_state_text_1_2, R.string.health_state_text_1_3,
				R.string.health_state_text_1_4, R.string.health_state_text_1_5 };
		int shown = 0;
		for (int text : advice) {
			shown += shows(result, text) ? 1 : 0;
		}
		assertEquals(1, shown);
		Bitmap image = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.health_drawable)).getDrawable()).getBitmap();
		Bitmap best = BitmapFactory.decodeResource(result.getResources(), R.drawable.kekka_c_5, FHMLiteApplication.OPTIONS);
		assertEquals(best.getPixel(best.getWidth() / 2, best.getHeight() / 2), image.getPixel(image.getWidth() / 2, image.getHeight() / 2));

		tap(result, "btn_history");
		assertEquals(HistoryActivity.class, started(result));
	}

	@Test
	public void decreaseAgainstTheAverageGivesFiveLevels() {
		// An earlier interim of X - 3.58 against this result of 200: the decrease of the frequency
		// 3.9, 6.2, 9.1 and 21.6 percent, or none for 207
		int[] earlier = { 207, 212, 215, 219, 240 };
		for (int level = 0; level < 5; level++) {
			FHMLiteApplication.clearHistory(context);
			FHMLiteApplication.addInterim(context, earlier[level]);
			ResultActivity result = showResult(200);
			assertEquals(level + 1, FHMLiteApplication.getValuation(context, 6));
			assertTrue(shows(result, LEVEL_NAMES[level]));
		}
	}

	@Test
	public void historyDrawsStoredRatingsWithTheirTimesAndReturnsToTop() {
		int[] ratings = { 3, 1, 5 };
		for (int rating : ratings) {
			FHMLiteApplication.addValuation(context, rating);
		}
		HistoryActivity history = start(HistoryActivity.class);
		String time = new SimpleDateFormat("HH:mm").format(new Date(FHMLiteApplication.getDate(context, 6)));
		assertTrue(shows(history, time));

		HistoryGraphView graph = find(history, HistoryGraphView.class);
		Bitmap drawn = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
		graph.draw(new Canvas(drawn));
		// Points from the left, each on its rating's row in its rating's colour
		int[] colours = { 0xFFFAB802, 0xFFDAD30D, 0xFFA3E354, 0xFF6DBFA3, 0xFF489BDD };
		for (int i = 0; i < ratings.length; i++) {
			int x = FHMLiteApplication.scaleChange(41 + 80 * i);
			int y = FHMLiteApplication.scaleChange(12 + 100 * (ratings[i] - 1));
			assertEquals(colours[ratings[i] - 1], drawn.getPixel(x, y));
		}
		assertEquals(5, graph.getRecentlyValuation());

		tap(history, "btn_top");
		Intent top = shadowOf(history).getNextStartedActivity();
		assertEquals(TitleActivity.class, classOf(top));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	private ResultActivity showResult(int contrast) {
		return start(ResultActivity.class, new Intent(context, ResultActivity.class).putExtra("contrast", contrast));
	}
}
