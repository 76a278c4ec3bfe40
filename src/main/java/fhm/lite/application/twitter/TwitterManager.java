/*
 * Stores the Twitter sign-in in a private preferences file and posts tweets, optionally with a
 * PNG. TwitterLoginActivity gets a Twitter instance from createTwitter and stores the resulting
 * token with saveToken. tweet later builds its own instance and rebuilds the token from the file,
 * so it depends only on what is stored, not on a live session. A static flag mirrors the file and
 * stays false until loadIsTwitterUse runs.
 */
package fhm.lite.application.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.Toast;

import fhm.lite.application.FHMLiteApplication;
import fhm.lite.application.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitter sign-in state and posting
 */
public class TwitterManager {

	// The app's consumer key and secret, given with its registration at Twitter
	final static private String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	final static private String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * The token is kept in its own preferences file, so clearHistory, which clears only
	 * "fhm_lite", leaves the sign-in in place.
	 */
	final static private String PREFERENCE_NAME = "fhm_lite_twitter";
	final static private String PREFERENCE_TOKEN_KEY = "access_token";
	/**
	 * Both token and secret are stored, because tweet needs both to rebuild the AccessToken.
	 */
	final static private String PREFERENCE_SECRET_KEY = "access_token_secret";

	// true: an access token is stored
	private static boolean sIsTwitterUse = false;

	/**
	 * @return Twitter    A Twitter instance with the app's consumer key
	 */
	static Twitter createTwitter() {

		// Each call builds a separate instance, so the login activity and each tweet hold their
		// own OAuth state.
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		return twitter;
	}

	/**
	 * Store the access token. The flag is set at once, so the caller's onActivityResult sees it.
	 * @param context        The context
	 * @param token          The access token
	 * @return boolean       true: success
	 */
	static boolean saveToken(Context context, AccessToken token) {

		sIsTwitterUse = true;

		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREFERENCE_TOKEN_KEY, token.getToken());
		editor.putString(PREFERENCE_SECRET_KEY, token.getTokenSecret());
		return editor.commit();
	}

	/**
	 * Forget the stored access token
	 * @param context        The context
	 * @return boolean       true: success
	 */
	public static boolean clearToken(Context context) {

		sIsTwitterUse = false;

		// clear removes both token and secret, so loadIsTwitterUse then reads false.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Load whether an access token is stored
	 * @param context        The context
	 */
	public static void loadIsTwitterUse(Context context) {

		// Only the presence of the token key counts.
		sIsTwitterUse = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
				.contains(PREFERENCE_TOKEN_KEY);
	}

	/**
	 * @return boolean       true: signed in to Twitter
	 */
	public static boolean getIsTwitterUse() {

		return sIsTwitterUse;
	}

	/**
	 * Post the message with the stored token off the UI thread, then toast the outcome
	 * @param activity       The activity that toasts
	 * @param message        The message
	 * @param bitmap         The history graph to attach, or null
	 */
	public static void tweet(final Activity activity, final String message, final Bitmap bitmap) {

		// The application context is captured, so the worker uses it for preferences and the toast
		// rather than the activity.
		final Context context = activity.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					// The token is read from the file when the worker runs, not when tweet is
					// called.
					SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
					Twitter twitter = createTwitter();
					twitter.setOAuthAccessToken(new AccessToken(pref.getString(PREFERENCE_TOKEN_KEY, null),
							pref.getString(PREFERENCE_SECRET_KEY, null)));

					StatusUpdate update = new StatusUpdate(message);
					// Without a bitmap, the tweet is text only.
					if (bitmap != null) {
						ByteArrayOutputStream image = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, image);
						// The PNG bytes are attached as a stream under the fixed name
						// history_graph.png.
						update.media("history_graph.png", new ByteArrayInputStream(image.toByteArray()));
					}
					twitter.updateStatus(update);
					// This line is reached only when updateStatus returns without throwing; any
					// exception leaves success false and shows the failure toast.
					success = true;

					// The graph is not offered again until the next measurement clears the flag
					if (bitmap != null) {
						// The flag is set only after a successful post with a graph, so a failed
						// post leaves the graph on offer.
						FHMLiteApplication.setIsSubmitHistoryGraph(context, true);
					}
				} catch (Exception e) {
				}

				final int messageId = success ? R.string.twitter_submit_success : R.string.twitter_submit_fail;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, context.getString(messageId), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
