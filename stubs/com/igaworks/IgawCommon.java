// Stand-in for the IGAWorks common SDK (analytics): logs each call under TAG.
package com.igaworks;

import android.content.Context;
import android.util.Log;

/**
 * Every call only writes to Logcat; the IGAWorks SDK reports these to its servers.
 */
public class IgawCommon {
    public static final String TAG = "IgawCommon";

    public static void startApplication(Context context) {
        Log.i(TAG, "startApplication " + context.getPackageName());
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void setReferralUrl(Context context, String url) {
        Log.i(TAG, "setReferralUrl " + url);
    }

    public static void startSession(Context context) {
        Log.i(TAG, "startSession");
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }
}
