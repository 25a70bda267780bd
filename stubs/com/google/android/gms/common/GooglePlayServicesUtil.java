// Stand-in for Google Play services' availability check: services count as available here; the
// error dialog is offered for the codes a user can fix (missing, out of date, disabled, invalid).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; the real check reports missing, outdated or disabled services.
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode, null);
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return new AlertDialog.Builder(activity)
                        .setMessage("Google Play services needs attention (error " + errorCode + ").")
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnCancelListener(cancelListener)
                        .create();
            default:
                return null;
        }
    }
}
