/*
 * Stand-in for the Facebook SDK's Facebook session. Facebook's sign-in and servers can't be had
 * here: sign-in grants a session at once, and a post is kept in POSTS instead of being sent.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	/** Length of a granted session */
	private static final long SESSION_MILLIS = 60L * 24 * 60 * 60 * 1000;

	/** Every post made through a valid session, in order */
	public static final List<Bundle> POSTS = new CopyOnWriteArrayList<Bundle>();

	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		mAccessToken = UUID.randomUUID().toString();
		mAccessExpires = System.currentTimeMillis() + SESSION_MILLIS;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Sign-in completes inside authorize: no activity result belongs to it
	}

	public String logout(Context context) {
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}

	/**
	 * Keeps the post made to graphPath with its parameters.
	 * @return the new post's id as JSON, or an error without a valid session
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (!isSessionValid()) {
			return "{\"error\":{\"message\":\"no valid session\"}}";
		}
		Bundle post = new Bundle(parameters);
		post.putString("path", graphPath);
		POSTS.add(post);
		return "{\"id\":\"" + POSTS.size() + "\"}";
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
