package com.welravel.cloudwifi;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host for tests and the start command (registered in robolectric.properties): RxJava 1 reads the Android version
 * through the system class loader, whose android.os.Build can't start outside Robolectric's sandbox (so observeOn
 * failed); it reads the sandbox's Android version instead.
 */
@Implements(className = "rx.internal.util.PlatformDependent")
public class RxOnAndroid {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
