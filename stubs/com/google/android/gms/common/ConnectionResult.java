// Stand-in for Google Play services' ConnectionResult (not served): only the status code the app reads.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
