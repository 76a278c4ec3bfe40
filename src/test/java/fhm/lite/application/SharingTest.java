/*
 * Drives sharing end to end from the result, history and settings screens. Twitter sign-in goes
 * through TwitterLoginActivity against TwitterServer, whose recorded posts the tests read;
 * Facebook requests are read from Facebook.POSTS. Posting runs on background threads, so each
 * check uses waitFor until the post and its toast have arrived.
 */
package fhm.lite.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.facebook.android.Facebook;

import fhm.lite.application.activity.HistoryActivity;
import fhm.lite.application.activity.ResultActivity;
import fhm.lite.application.activity.SettingActivity;
import fhm.lite.application.facebook.FacebookManager;
import fhm.lite.application.twitter.TwitterLoginActivity;
import fhm.lite.application.twitter.TwitterManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.twitter.TwitterServer;

/**
 * Posts to Twitter and Facebook from the result and history screens, and signing in and out in
 * the settings.
 */
public class SharingTest extends AppTestCase {

	@Test
	public void resultTweetsTheRatingOnceWhenSignedIn() throws Exception {
		// Signs in first, so TwitterManager already holds a token when the result screen posts.
		login(new Intent(context, TwitterLoginActivity.class));
		ResultActivity result = showResult();
		tap(result, "btn_twitter");
		// The positive button confirms the post dialog.
		answerDialog(DialogInterface.BUTTON_POSITIVE);

		waitFor(() -> twitter.posts.size() == 1);
		TwitterServer.Post post = twitter.posts.get(0);
		// For contrast 200 the result rates as health_state_1; the tweet starts with that rating
		// and ends with the hash tag.
		assertTrue(post.text, post.text.startsWith("My fatigue check: " + result.getString(R.string.health_state_1) + " at "));
		assertTrue(post.text.endsWith(result.getString(R.string.twitter_hash_tag)));
		// A result tweet carries no picture.
		assertNull(post.media);
		waitFor(() -> result.getString(R.string.twitter_submit_success).equals(ShadowToast.getTextOfLatestToast()));

		tap(result, "btn_twitter");
		// A second tap toasts submit_result_finished instead of posting, so the post count stays
		// at one.
		assertEquals(result.getString(R.string.submit_result_finished), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyGraphTweetSignsInFirstAndIsPostedOnce() throws Exception {
		// One stored rating gives the history screen something to share.
		FHMLiteApplication.addValuation(context, 2);
		HistoryActivity history = start(HistoryActivity.class);
		tap(history, "btn_twitter");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// When not signed in, the confirmed tap starts TwitterLoginActivity for a result with
		// request code 2.
		IntentForResult login = shadowOf(history).getNextStartedActivityForResult();
		assertEquals(2, login.requestCode);
		login(login.intent);
		// Delivering RESULT_OK, as onActivityResult would receive it, lets the history screen go
		// on to post the graph.
		shadowOf(history).receiveResult(login.intent, Activity.RESULT_OK, null);

		waitFor(() -> twitter.posts.size() == 1);
		TwitterServer.Post post = twitter.posts.get(0);
		assertEquals(history.getString(R.string.submit_message_test) + history.getString(R.string.twitter_hash_tag), post.text);
		Bitmap graph = BitmapFactory.decodeByteArray(post.media, 0, post.media.length);
		// The attached PNG is the history graph, 720 pixels wide.
		assertEquals(720, graph.getWidth());
		waitFor(() -> history.getString(R.string.twitter_submit_success).equals(ShadowToast.getTextOfLatestToast()));
		// tweet sets this flag after a successful post that included the graph.
		assertTrue(FHMLiteApplication.isSubmitHistoryGraph());

		tap(history, "btn_twitter");
		// With the graph already posted, a tap toasts submit_history_finished and posts nothing.
		assertEquals(history.getString(R.string.submit_history_finished), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void declinedTwitterSignInFails() throws Exception {
		TwitterLoginActivity login = startLogin(new Intent(context, TwitterLoginActivity.class));
		WebView page = find(login, WebView.class);
		String callback = authorize(page);
		// The callback keeps its path, but its query is replaced with denied=1, so it carries no
		// oauth_verifier, as when the user declines.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback.substring(0, callback.indexOf('?')) + "?denied=1");

		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		assertEquals(login.getString(R.string.twitter_fail), ShadowToast.getTextOfLatestToast());
		// No token was stored, so the flag stays false.
		assertFalse(TwitterManager.getIsTwitterUse());
	}

	@Test
	public void resultFacebookPostSignsInAndPostsTheLevelPicture() throws Exception {
		// No Facebook sign-in is set up beforehand; the tap goes through sign-in and then posts.
		ResultActivity result = showResult();
		tap(result, "btn_facebook");
		answerDialog(DialogInterface.BUTTON_POSITIVE);

		waitFor(() -> Facebook.POSTS.size() == 1);
		Bundle post = Facebook.POSTS.get(0);
		assertEquals(result.getString(R.string.submit_message_test), post.getString("message"));
		byte[] picture = post.getByteArray("picture");
		Bitmap posted = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		Bitmap best = BitmapFactory.decodeResource(result.getResources(), R.drawable.f_c_5);
		// The posted picture matches f_c_5 at pixel (200, 200).
		assertEquals(best.getPixel(200, 200), posted.getPixel(200, 200));
		// Reading the flag back from the file checks that the token was actually stored, not only
		// that the static flag was set.
		FacebookManager.loadIsFacebookUse(context);
		assertTrue(FacebookManager.getIsFacebookUse());
		waitFor(() -> result.getString(R.string.facebook_submit_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void historyWithoutRatingsHasNothingToShare() {
		HistoryActivity history = start(HistoryActivity.class);
		tap(history, "btn_twitter");
		assertEquals(history.getString(R.string.submit_no_history), ShadowToast.getTextOfLatestToast());
		tap(history, "btn_facebook");
		// No dialog opened, and the two toasts in total mean each tap toasted once.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void settingsSignsInAndOutOfFacebookAndTwitter() throws Exception {
		// A sign-in kept from an earlier run of the app, which nothing has loaded yet
		context.getSharedPreferences("fhm_lite_facebook", Context.MODE_PRIVATE).edit().putString("access_token", "earlier").commit();

		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		Button facebook = (Button) settings.getWindow().getDecorView().findViewWithTag("btn_facebook");
		Button twitterButton = (Button) settings.getWindow().getDecorView().findViewWithTag("btn_twitter");
		assertTrue(facebook.isSelected());

		// Tapping the selected button signs out: the button is deselected and the file is cleared.
		tap(settings, "btn_facebook");
		assertFalse(facebook.isSelected());
		FacebookManager.loadIsFacebookUse(context);
		assertFalse(FacebookManager.getIsFacebookUse());
		// A second tap signs in again.
		tap(settings, "btn_facebook");
		assertTrue(facebook.isSelected());
		assertEquals(settings.getString(R.string.btn_on), facebook.getText().toString());
		FacebookManager.loadIsFacebookUse(context);
		assertTrue(FacebookManager.getIsFacebookUse());

		assertFalse(twitterButton.isSelected());
		tap(settings, "btn_twitter");
		IntentForResult login = shadowOf(settings).getNextStartedActivityForResult();
		// Pausing before the login and resuming after it matches the real order, where settings
		// sits in the background while TwitterLoginActivity runs.
		controller.pause();
		login(login.intent);
		shadowOf(settings).receiveResult(login.intent, Activity.RESULT_OK, null);
		controller.resume();
		assertTrue(twitterButton.isSelected());
		assertEquals(settings.getString(R.string.twitter_success), ShadowToast.getTextOfLatestToast());
		tap(settings, "btn_twitter");
		assertFalse(twitterButton.isSelected());
		TwitterManager.loadIsTwitterUse(context);
		assertFalse(TwitterManager.getIsTwitterUse());
	}

	private ResultActivity showResult() {
		// Contrast 200 is passed as the measured value that the result screen rates.
		return start(ResultActivity.class, new Intent(context, ResultActivity.class).putExtra("contrast", 200));
	}

	/** Signs in through TwitterLoginActivity as a user who allows the app */
	private void login(Intent intent) throws Exception {
		TwitterLoginActivity login = startLogin(intent);
		WebView page = find(login, WebView.class);
		// Passing the redirect target to shouldOverrideUrlLoading plays the part of the WebView
		// following the redirect.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize(page));
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	private TwitterLoginActivity startLogin(Intent intent) throws Exception {
		TwitterLoginActivity login = start(TwitterLoginActivity.class, intent);
		assertEquals(login.getString(R.string.twitter_loading),
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		WebView page = find(login, WebView.class);
		// The request token is fetched on a worker thread, and the page URL is loaded only once it
		// arrives.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		return login;
	}

	/** Opens the authorization page that the WebView loaded; it leads to the callback URL */
	private static String authorize(WebView page) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302's Location header, which holds the callback URL
		// with its query, can be read.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}
}
