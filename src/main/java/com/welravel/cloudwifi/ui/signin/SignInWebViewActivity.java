/*
 * Hosts a sign-in web page whose address comes in the launching intent under the URL extra, with
 * JavaScript enabled and all cookies cleared before the first load. The WebViewClient filters
 * navigation. A link whose scheme equals the login return scheme closes the activity, one fixed
 * terms address is replaced by a bundled asset page, and every other link loads normally. The back
 * key steps back through the page history and closes the activity once none is left. If the intent
 * has no extras, no layout is set and nothing loads.
 */
package com.welravel.cloudwifi.ui.signin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.network.CloudApi;
import com.welravel.cloudwifi.util.L;

public class SignInWebViewActivity extends Activity {

	private static final String TAG = "WebViewActivity";
	public static final String URL = "URL";

	private WebView mWebView = null;

	private WebViewClient mWebViewClient = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle intentBundle = getIntent().getExtras();
		if (intentBundle != null) {
			setContentView(R.layout.signin_webview_layout);

			if (mWebView == null) {
				mWebView = (WebView) findViewById(R.id.signin_webview);
				final WebSettings webSettings = mWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);

				if (mWebViewClient == null) {

					mWebViewClient = new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							boolean handled = true;
							Uri uri = Uri.parse(url);
							L.v(TAG, "url = %s", url);
							L.v(TAG, "original url = %s", mWebView.getOriginalUrl());
							// The scheme comparison is exact and case-sensitive, and it runs
							// before the terms check, so a return link always wins.
							if (uri.getScheme().equals(CloudApi.LoginApi.RETURN_SCHEMA)) {
								finish();
							} else if ("http://hotspot-provider.example/terms".equalsIgnoreCase(url)) {
								// show the bundled terms page instead of the remote one
								mWebView.loadUrl("file:///android_asset/web/terms.html");
							} else {
								// Returning false hands the URL back to the WebView, which then
								// loads it itself.
								handled = false;
							}
							return handled;
						}

						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							L.v(TAG, "onPageStarted url = %s", url);
							L.v(TAG, "onPageStarted original url = %s", mWebView.getOriginalUrl());
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onReceivedError(WebView view, int errorCode, String description,
								String failingUrl) {
							L.v(TAG, "onReceivedError failingUrl = %s", failingUrl);
							super.onReceivedError(view, errorCode, description, failingUrl);
						}
					};
				}

				mWebView.setWebViewClient(mWebViewClient);

				final String url = intentBundle.getString(URL);
				L.v(TAG, "loading url = %s", url);

				// Cookies are cleared just before loadUrl, so the sign-in request starts with no
				// earlier session.
				CookieManager.getInstance().removeAllCookie();
				mWebView.loadUrl(url);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean result = false;
		if ((keyCoder == KeyEvent.KEYCODE_BACK)) {
			// Without a WebView (no extras) or without history, back closes the activity instead.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();

			} else {
				finish();
			}
			// Returning true consumes the back key so the default handling does not also run.
			result = true;

		} else {
			result = super.onKeyDown(keyCoder, event);
		}

		return result;
	}
}
