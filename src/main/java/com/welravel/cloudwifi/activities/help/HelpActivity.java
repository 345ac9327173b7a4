/*
 * Shows the help page bundled in the app's assets inside a transparent WebView with JavaScript
 * turned on. The back button first steps back through the WebView's history. It leaves the
 * activity only when there is no earlier page.
 */
package com.welravel.cloudwifi.activities.help;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welravel.cloudwifi.R;
import com.welravel.cloudwifi.activities.BaseActivity;

public class HelpActivity extends BaseActivity {
   private WebView webView;
   private DisplayMetrics displayMetrics;

   @Override
   public void onBackPressed() {
      if(this.webView != null && this.webView.canGoBack()) {
         this.webView.goBack();
      } else {
         super.onBackPressed();
      }

   }

   @Override
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.help_main);
      this.webView = (WebView)this.findViewById(R.id.help_webview);
      // A transparent background lets the layout behind the WebView show through the page.
      this.webView.setBackgroundColor(Color.TRANSPARENT);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         // The guard matches the first API level that has setLayerType.
         this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }

      WebSettings webSettings = this.webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      this.webView.loadUrl("file:///android_asset/web/help.html");
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.displayMetrics = new DisplayMetrics();
      this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
   }
}
