// Stand-in for the Tencent push SDK's settings: logs the settings under XGPushManager.TAG and reads
// the device token that registration saved in SharedPreferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class XGPushConfig {
    static final String PREFS = "tpush";
    static final String KEY_TOKEN = "token";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void enableDebug(Context context, boolean enable) {
        Log.i(XGPushManager.TAG, "enableDebug " + enable);
    }

    public static void setAccessId(Context context, long id) {
        Log.i(XGPushManager.TAG, "accessId " + id);
    }

    public static void setAccessKey(Context context, String key) {
        Log.i(XGPushManager.TAG, "accessKey " + key);
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }
}
