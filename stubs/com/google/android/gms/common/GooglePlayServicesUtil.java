// Stand-in for Google Play services' availability helper (not served): reports the
// services as available; a test may set reportedStatus to another code. The error dialog is a plain AlertDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int reportedStatus = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        return reportedStatus;
    }

    public static boolean isPlayServicesPossiblyUpdating(Context context, int status) {
        return false;
    }

    /**
     * Always a dialog; the library may return null.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (error " + errorCode + ").")
                .create();
    }
}
