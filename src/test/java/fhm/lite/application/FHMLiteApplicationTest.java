/*
 * Tests FHMLiteApplication's contrast averages and the two-image push button, starting from the
 * empty stores that AppTestCase sets up.
 */
package fhm.lite.application;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.Button;

import org.junit.Test;

/**
 * The stores and rules that the measurement and the push buttons rest on.
 */
public class FHMLiteApplicationTest extends AppTestCase {

	@Test
	public void startContrastIsDefaultOrMeanOfFilledSlotsPlus12() {
		// With no contrast stored, the start contrast is 235.
		assertEquals(235, FHMLiteApplication.getStartContrast(context), 0);
		// The mean of the two filled slots is (200 + 210) / 2 = 205, and adding 12 gives the 217
		// asserted below.
		FHMLiteApplication.addContrast(context, 200);
		FHMLiteApplication.addContrast(context, 210);
		// Three empty slots are left out of the mean
		assertEquals(217, FHMLiteApplication.getStartContrast(context), 0);
	}

	@Test
	public void averageContrastIsMinusOneOrMeanOfPositiveInterims() {
		// With no interim stored, the average is -1.
		assertEquals(-1, FHMLiteApplication.getAverageContrast(context), 0);
		// With VAS 0 each interim is the contrast less 3.58; a contrast of 0 gives no interim
		FHMLiteApplication.addInterim(context, 200);
		FHMLiteApplication.addInterim(context, 0);
		FHMLiteApplication.addInterim(context, 210);
		// The two interims, 196.42 and 206.42, average to 201.42.
		assertEquals(201.42f, FHMLiteApplication.getAverageContrast(context), 0.001f);
	}

	@Test
	public void pushButtonShowsItsImageIdleAndTheClickedImagePressed() {
		Button button = FHMLiteApplication.createNinePatchButton(context, R.drawable.on_bt, R.drawable.off_bt, "tag", null);
		// When idle, the drawn centre matches the centre pixel of on_bt; when pressed, it matches
		// off_bt.
		assertEquals(centre(R.drawable.on_bt), drawnCentre(button));
		button.setPressed(true);
		assertEquals(centre(R.drawable.off_bt), drawnCentre(button));
	}

	private int centre(int drawable) {
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), drawable);
		return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
	}

	private static int drawnCentre(Button button) {
		// Laying out at 200 by 100 gives the button a size to draw into, and pixel (100, 50) is
		// its centre.
		button.layout(0, 0, 200, 100);
		Bitmap drawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(drawn));
		return drawn.getPixel(100, 50);
	}
}
