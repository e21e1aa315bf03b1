/* Stand-in for Google Play services' GooglePlayServicesUtil (not served here): the stand-in services are always there,
 * so availability answers SUCCESS; the error helpers are kept for the app's error branches. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Only the two codes defined here count; the library also treats others, such as a disabled
     * service, as recoverable.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /** Posts nothing: there is no Play store to send the user to. */
    public static void showErrorNotification(int errorCode, Context context) {
    }

    /** A plain dialog naming the error code. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
