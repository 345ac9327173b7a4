/*
 * Checks that HelpActivity's WebView is pointed at the bundled help page.
 */
package com.welravel.cloudwifi.activities.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.welravel.cloudwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

    @Test
    public void showsTheHelpPageFromAssets() throws Exception {
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        assertEquals("file:///android_asset/web/help.html", shadowOf((WebView) activity.findViewById(R.id.help_webview)).getLastLoadedUrl());
        // Opening and closing the asset makes the test fail when the file is absent from the
        // assets, which the URL check alone would not catch.
        activity.getAssets().open("web/help.html").close();
    }
}
