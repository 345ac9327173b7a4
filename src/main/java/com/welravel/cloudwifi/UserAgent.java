/*
 * Fixed user-agent built from Android release and device model.
 */
package com.welravel.cloudwifi;

import android.os.Build;

public final class UserAgent {

    public static final String userAgent = "ANDROID_APP - Android " + Build.VERSION.RELEASE + " - Android " + Build.MODEL;
}
