package com.welravel.cloudwifi;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1 reads android.os.Build through the system class loader, which fails under Robolectric (an Error it does
 * not catch) as soon as flatMap or observeOn is used; this shadow gives it the sandbox's SDK level instead.
 * robolectric.properties instruments rx.internal.util and names this shadow.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        // Build here is the sandbox's, so RxJava gets the same SDK level as the app under test.
        return Build.VERSION.SDK_INT;
    }
}
