package fhm.lite.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import fhm.lite.application.AppTestCase;
import fhm.lite.application.FHMLiteApplication;

import org.junit.Test;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start through the splash, and the consent screen. The first test is also the README's
 * start command: it writes the screen it reaches to target/start-screen.png.
 */
public class StartTest extends AppTestCase {

	@Test
	public void firstStartShowsSplashThenConsent() throws Exception {
		UserPolicyActivity policy = start(UserPolicyActivity.class, followSplash());

		Button agree = (Button) policy.getWindow().getDecorView().findViewWithTag("btn_yes");
		assertEquals("Agree", agree.getText().toString());
		View decor = policy.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void startWithConsentOpensTitle() throws Exception {
		FHMLiteApplication.saveConsent(context, true);
		assertEquals(TitleActivity.class, classOf(followSplash()));
	}

	@Test
	public void agreeStoresConsentAndOpensTitle() {
		UserPolicyActivity policy = start(UserPolicyActivity.class);
		tap(policy, "btn_yes");
		assertTrue(FHMLiteApplication.loadConsent(context));
		assertEquals(TitleActivity.class, started(policy));
		assertTrue(policy.isFinishing());
	}

	@Test
	public void disagreeClosesWithoutConsent() {
		UserPolicyActivity policy = start(UserPolicyActivity.class);
		tap(policy, "btn_no");
		assertFalse(FHMLiteApplication.loadConsent(context));
		assertNull(started(policy));
		assertTrue(policy.isFinishing());
	}

	/** Starts the app from its launcher activity and returns what the splash opens after 3 s */
	private Intent followSplash() {
		LaunchActivity launch = start(LaunchActivity.class);
		assertTrue(launch.isFinishing());
		SplashActivity splash = start(SplashActivity.class, shadowOf(launch).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}
}
