/*
 * Stores the Facebook sign-in in a private preferences file and posts a picture with a message.
 * saveToken and loadToken move the session's token and expiry into and out of that file, and
 * clearToken empties it. A static flag mirrors whether a token is stored. The flag starts false,
 * so loadIsFacebookUse must run before getIsFacebookUse can reflect the file after a restart.
 * submitMessage does its work on a background thread and reports back through a toast posted to
 * the UI thread.
 */
package fhm.lite.application.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.Facebook;

import fhm.lite.application.R;

import java.io.ByteArrayOutputStream;

/**
 * Facebook sign-in state and posting
 */
public class FacebookManager {

	// Permissions asked for at sign-in
	public final static String[] PERMISSIONS = { "publish_actions" };

	/**
	 * The token is kept in its own preferences file, so clearHistory, which clears only
	 * "fhm_lite", leaves the sign-in in place.
	 */
	final static private String PREFERENCE_NAME = "fhm_lite_facebook";
	final static private String PREFERENCE_TOKEN_KEY = "access_token";
	final static private String PREFERENCE_EXPIRES_KEY = "access_expires";

	// true: a token is stored
	private static boolean sIsFacebookUse = false;

	/**
	 * Give the stored token and its expiry to the session
	 * @param facebook       The session
	 * @param context        The context
	 */
	public static void loadToken(Facebook facebook, Context context) {

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// With nothing stored, the session gets a null token and an expiry of 0.
		facebook.setAccessToken(pref.getString(PREFERENCE_TOKEN_KEY, null));
		facebook.setAccessExpires(pref.getLong(PREFERENCE_EXPIRES_KEY, 0));
	}

	/**
	 * Store the session's token and its expiry
	 * @param facebook       The session
	 * @param context        The context
	 * @return boolean       true: success
	 */
	public static boolean saveToken(Facebook facebook, Context context) {

		// The flag is set before the write, so it reads true even when commit returns false.
		sIsFacebookUse = true;

		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREFERENCE_TOKEN_KEY, facebook.getAccessToken());
		editor.putLong(PREFERENCE_EXPIRES_KEY, facebook.getAccessExpires());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	/**
	 * Forget the stored token
	 * @param context        The context
	 * @return boolean       true: success
	 */
	public static boolean clearToken(Context context) {

		sIsFacebookUse = false;

		// clear removes every key in this file, both token and expiry, so loadIsFacebookUse then
		// finds no token.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Load whether a token is stored
	 * @param context        The context
	 */
	public static void loadIsFacebookUse(Context context) {

		// Only the presence of the token key counts; neither its value nor the stored expiry is
		// checked.
		sIsFacebookUse = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
				.contains(PREFERENCE_TOKEN_KEY);
	}

	/**
	 * @return boolean       true: signed in to Facebook
	 */
	public static boolean getIsFacebookUse() {

		return sIsFacebookUse;
	}

	/**
	 * Post the picture with the message off the UI thread, then toast the outcome
	 * @param activity       The activity that toasts
	 * @param facebook       The signed-in session
	 * @param message        The message
	 * @param bitmap         The picture
	 */
	public static void submitMessage(final Activity activity, final Facebook facebook, final String message, final Bitmap bitmap) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					ByteArrayOutputStream picture = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument of 100 has no effect; the picture
					// is sent as full PNG bytes.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, picture);

					Bundle params = new Bundle();
					params.putString("message", message);
					params.putByteArray("picture", picture.toByteArray());

					// Facebook answers with the new photo's id, or with an error
					String response = facebook.request("me/photos", params, "POST");
					// A null response, a response without an "id" key, or any exception thrown
					// above all count as failure.
					success = response != null && response.contains("\"id\"");
				} catch (Exception e) {
				}

				// The outcome is chosen on the worker thread, and only the toast is posted to the
				// UI thread.
				final int messageId = success ? R.string.facebook_submit_success : R.string.facebook_submit_fail;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity.getApplicationContext(), activity.getString(messageId), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}
}
