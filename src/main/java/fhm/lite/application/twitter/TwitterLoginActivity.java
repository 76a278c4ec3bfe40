/*
 * Runs Twitter's OAuth sign-in inside a WebView. onCreate fetches a request token on a worker
 * thread, then loads its authorization page. When the page leads to CALLBACK_URL, the client
 * intercepts it, and getAccessToken trades the verifier for an access token on a second worker.
 * Every network step runs off the UI thread and hands back through runOnUiThread. mRequestToken is
 * written by the first worker before the UI thread and the second worker read it. Any exception
 * goes to fail.
 */
package fhm.lite.application.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import fhm.lite.application.R;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in with OAuth: a request token, Twitter's authorization page in a WebView, the
 * callback with its verifier, then the access token, stored through TwitterManager. Ends with
 * RESULT_OK, or with twitter_fail and RESULT_CANCELED.
 */
public class TwitterLoginActivity extends Activity {

	// The authorization page leads here once the user allows the app; it is never loaded
	final static private String CALLBACK_URL = "fhmlite://twitter_callback";

	/**
	 * Built once in onCreate and used by both workers, so both OAuth steps share its consumer key
	 * and request-token state.
	 */
	private Twitter mTwitter = null;
	private RequestToken mRequestToken = null;
	private WebView mWebView = null;
	private ProgressDialog mProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWebView = new WebView(this);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from trying to load the custom scheme itself.
				if (url.startsWith(CALLBACK_URL)) {
					// getQueryParameter returns null when the callback carries no verifier, as
					// after a decline.
					getAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
					return true;
				}
				return false;
			}
		});
		setContentView(mWebView);

		mProgress = new ProgressDialog(this);
		mProgress.setMessage(getString(R.string.twitter_loading));
		// The dialog stays up until the authorization page is about to load.
		mProgress.show();

		mTwitter = TwitterManager.createTwitter();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgress.dismiss();
							mWebView.loadUrl(mRequestToken.getAuthorizationURL());
						}
					});
				} catch (Exception e) {
					fail();
				}
			}
		}).start();
	}

	/**
	 * Trade the verifier for the access token off the UI thread and store it
	 * @param verifier       The verifier from the callback URL; null when the user declined
	 */
	private void getAccessToken(final String verifier) {

		// The same dialog shows again while the token exchange runs.
		mProgress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AccessToken token = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					// The token is stored before finish, so the caller's onActivityResult already
					// sees the flag set.
					TwitterManager.saveToken(getApplicationContext(), token);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgress.dismiss();
							setResult(RESULT_OK);
							finish();
						}
					});
				} catch (Exception e) {
					fail();
				}
			}
		}).start();
	}

	/**
	 * Show twitter_fail and close, called off the UI thread
	 */
	private void fail() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is dismissed here too, because fail can follow either worker while it
				// is showing.
				mProgress.dismiss();
				Toast.makeText(getApplicationContext(), getString(R.string.twitter_fail), Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
