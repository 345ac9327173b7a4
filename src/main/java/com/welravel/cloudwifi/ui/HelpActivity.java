/*
 * Shows the bundled help page in a WebView with JavaScript on and exposes the screen width to the
 * page through a script object named "dimensions". On every resume the page is reloaded, a
 * help-page analytics event is sent, and the display metrics the bridge reads are refreshed. The
 * back key walks the WebView's history before leaving the activity.
 */
package com.welravel.cloudwifi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.util.L;
import com.welravel.cloudwifi.util.UIUtils;

public class HelpActivity extends Activity {
    private final static String TAG = "HelpActivity";
    private WebView webView;
    private DisplayMetrics displayMetrics;

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_main);
        webView = (WebView) findViewById(R.id.help_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches the inner JSInterface as window.dimensions.
        webView.addJavascriptInterface(new JSInterface(), "dimensions");
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        L.d(TAG, "showing help page: %s", "file:///android_asset/web/help.html");
        UIUtils.getOmnitureAnalytics(this).trackHelpPage();
        webView.loadUrl("file:///android_asset/web/help.html");
        UIUtils.setMenuItems(this);
        // displayMetrics stays null until this runs, so getWidth relies on onResume having run at
        // least once.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return UIUtils.onOptionsItemSelected(this, item);
    }

    public class JSInterface {

        /**
         * The annotation is what lets page script call this method on newer Android versions.
         */
        @JavascriptInterface
        public float getWidth() {
            // Width in density-independent pixels: 1080 px at density 3.0 gives 360.
            return displayMetrics.widthPixels / displayMetrics.density;
        }
    }
}
