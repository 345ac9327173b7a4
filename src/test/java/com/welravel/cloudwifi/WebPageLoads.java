package com.welravel.cloudwifi;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host for tests and the start command (registered in robolectric.properties): a page load that ends, which
 * Robolectric's WebView never does. After loadUrl, on the main looper (so a client set just after the call hears it
 * too, as on a device), the view's WebViewClient is told that the page started and finished.
 */
@Implements(WebView.class)
public class WebPageLoads extends ShadowWebView {
    @RealObject
    private WebView page;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // super first, so the shadow records the URL before the page is reported.
        super.loadUrl(url);
        new Handler(Looper.getMainLooper()).post(() -> {
            // The client is read when the task runs, not at loadUrl. Without a client nothing is
            // reported.
            WebViewClient client = getWebViewClient();
            if (client == null) return;
            // Started and finished come in one task, with no favicon.
            client.onPageStarted(page, url, null);
            client.onPageFinished(page, url);
        });
    }
}
