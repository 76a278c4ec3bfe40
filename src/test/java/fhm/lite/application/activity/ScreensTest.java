package fhm.lite.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.ads.AdView;

import fhm.lite.application.AppTestCase;
import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/**
 * The title screen, the menu, the information and help screens and the banner.
 */
public class ScreensTest extends AppTestCase {

	@Test
	public void titleShowsNoResultAndOpensMeasureAndHistory() {
		TitleActivity title = start(TitleActivity.class);
		assertTrue(shows(title, R.string.no_result_text));

		tap(title, "btn_measurement");
		assertEquals(MeasureSettingActivity.class, started(title));
		tap(title, "btn_history");
		assertEquals(HistoryActivity.class, started(title));
	}

	@Test
	public void titleShowsNewestRating() {
		FHMLiteApplication.addValuation(context, 2);
		FHMLiteApplication.addValuation(context, 4);
		TitleActivity title = start(TitleActivity.class);
		assertTrue(shows(title, R.string.health_state_4));
		assertFalse(shows(title, R.string.health_state_2));
		assertFalse(shows(title, R.string.no_result_text));
	}

	@Test
	public void menuOpensInformationSettingsAndHowTo() {
		TitleActivity title = start(TitleActivity.class);
		RoboMenu menu = new RoboMenu(title);
		assertTrue(title.onCreateOptionsMenu(menu));
		assertEquals(3, menu.size());
		assertEquals(title.getString(R.string.menu_1), menu.getItem(0).getTitle());

		shadowOf(title).clickMenuItem(R.id.menu_1);
		assertEquals(FHMInformationActivity.class, started(title));
		shadowOf(title).clickMenuItem(R.id.menu_2);
		assertEquals(SettingActivity.class, started(title));
		shadowOf(title).clickMenuItem(R.id.menu_3);
		Intent howTo = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, howTo.getAction());
		assertEquals(title.getString(R.string.index_html_url), howTo.getDataString());

		// Screens that turn the menu off have none
		assertFalse(start(CoundDownActivity.class).onCreateOptionsMenu(new RoboMenu()));
	}

	@Test
	public void informationWebButtonOpensInformationUrl() {
		FHMInformationActivity information = start(FHMInformationActivity.class);
		tap(information, "btn_web");
		Intent web = shadowOf(information).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(information.getString(R.string.information_url), web.getDataString());
	}

	@Test
	public void helpShowsIndexPage() {
		HelpActivity help = start(HelpActivity.class, new Intent(context, HelpActivity.class));
		WebView web = find(help, WebView.class);
		assertEquals(help.getString(R.string.index_html_url), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void everyBaseLayoutScreenHasTheBannerAtItsFoot() {
		Class<?>[] screens = { TitleActivity.class, MeasureSettingActivity.class, CoundDownActivity.class,
				ResultActivity.class, HistoryActivity.class, SettingActivity.class, FHMInformationActivity.class,
				HelpActivity.class };
		for (Class<?> screen : screens) {
			Activity activity = start(screen.asSubclass(Activity.class));
			View banner = activity.findViewById(R.id.admob_view);
			View main = activity.findViewById(R.id.main_view);
			assertTrue(screen.getSimpleName(), banner instanceof AdView);
			assertEquals(screen.getSimpleName(), ((View) banner.getParent()).getHeight(), banner.getBottom());
			assertEquals(screen.getSimpleName(), banner.getTop(), main.getBottom());
			assertTrue(banner.getHeight() > 0);
		}
	}
}
