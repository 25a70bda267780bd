// Stand-in for the Facebook SDK's entry class: keeps the application id (from the manifest's
// meta-data or as set) and logs what would have been published.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public final class FacebookSdk {
    public static final String TAG = "FacebookSdk";
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    private static String applicationId;

    public static void sdkInitialize(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (applicationId == null && meta != null) {
                applicationId = meta.getString(APPLICATION_ID_PROPERTY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        Log.i(TAG, "sdkInitialize, application id " + applicationId);
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /**
     * Only writes to Logcat, unlike the Facebook SDK, which sends the install event for the given
     * application id to Facebook in the background.
     */
    public static void publishInstallAsync(Context context, String id) {
        Log.i(TAG, "publishInstall " + context.getPackageName() + " for application id " + id);
    }

    /** SHA-1 of the app's first signing certificate, URL-safe Base64; null when unsigned. */
    public static String getApplicationSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            return Base64.encodeToString(sha1, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            return null;
        }
    }
}
